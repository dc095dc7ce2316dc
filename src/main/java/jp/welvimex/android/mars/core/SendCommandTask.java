package jp.welvimex.android.mars.core;

/**
 * Writes a command to ViewerCore's command buffer: the byte 27, a sub-command byte
 * (1, 2 or 3 chosen by type), an int and a string.
 */
public final class SendCommandTask implements Runnable {

    /** Parent viewer container core instance reference for component access. */
    public final ViewerCore core;

    /** Int written after the sub-command byte. */
    public final int pageIndex;

    /** String written last. */
    public final String text;
    /**
     * 0 gives sub-command 1, 1 gives 2, and any other value gives 3.
     */
    public final int type;

    /**
     * Constructor.
     *
     * @param type Selection operation type identifier.
     */
    public SendCommandTask(ViewerCore core, int pageIndex, String text, int type) {
        this.type = type;
        this.core = core;
        this.pageIndex = pageIndex;
        this.text = text;
    }

    @Override
    public void run() {
        // Each branch appends 0x1b, the sub-command byte, pageIndex as an int, then the string, in
        // that order. For example, type 0 with pageIndex 7 writes 0x1b, 1, the int 7, then the
        // text. PageLoadTask queues this through runOnMainThread.
        switch (type) {
            case 0: {
                ViewerCore viewerCore = core;
                viewerCore.commandBuffer.put((byte)0x1b);
                viewerCore.commandBuffer.put((byte)1);
                viewerCore.commandBuffer.putInt(pageIndex);
                ViewerCore.putString(viewerCore.commandBuffer, text);
            }
            break;
            case 1: {
                ViewerCore viewerCore = core;
                viewerCore.commandBuffer.put((byte)0x1b);
                viewerCore.commandBuffer.put((byte)2);
                viewerCore.commandBuffer.putInt(pageIndex);
                ViewerCore.putString(viewerCore.commandBuffer, text);
            }
            break;
            default: {
                ViewerCore viewerCore = core;
                viewerCore.commandBuffer.put((byte)0x1b);
                viewerCore.commandBuffer.put((byte)3);
                viewerCore.commandBuffer.putInt(pageIndex);
                ViewerCore.putString(viewerCore.commandBuffer, text);
            }
            break;
        }
    }
}
