package jp.welvimex.android.mars.core;

/**
 * Writes a command to ViewerCore's command buffer: the byte 27, the sub-command byte 4
 * and three ints.
 */
public final class SendPageCommandTask implements Runnable {

    /** Parent viewer container core instance reference for component access. */
    public final ViewerCore core;

    /** First int written. */
    public final int pageIndex;

    /** Second int written. */
    public final int offsetX;

    /** Third int written. */
    public final int offsetY;

    /**
     * Constructor.
     *
     * @param core Parent viewer container core instance reference for component access.
     * @param pageIndex First int written.
     * @param offsetX Second int written.
     * @param offsetY Third int written.
     */
    public SendPageCommandTask(ViewerCore core, int pageIndex, int offsetX, int offsetY) {
        this.core = core;
        this.pageIndex = pageIndex;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void run() {
        // Appends 0x1b and 4, then pageIndex, offsetX and offsetY as ints, in this order. Unlike
        // SendCommandTask, no string follows. For example, (2, 10, 20) writes 0x1b, 4, then 2, 10
        // and 20.
        ViewerCore viewerCore = SendPageCommandTask.this.core;
        viewerCore.commandBuffer.put((byte)0x1b);
        viewerCore.commandBuffer.put((byte)4);
        viewerCore.commandBuffer.putInt(SendPageCommandTask.this.pageIndex);
        viewerCore.commandBuffer.putInt(SendPageCommandTask.this.offsetX);
        viewerCore.commandBuffer.putInt(SendPageCommandTask.this.offsetY);
    }
}
