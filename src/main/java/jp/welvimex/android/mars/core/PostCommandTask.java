/*
 * A Runnable that appends opcode byte 28 and then the stored int to the core's command buffer.
 * owner.owner must be a ViewerCore, so the registry must have been built with its ViewerCore
 * constructor.
 */
package jp.welvimex.android.mars.core;

public final class PostCommandTask implements Runnable {

    public final ViewItemRegistry owner;
    public final int value;

    public PostCommandTask(ViewItemRegistry owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        final ViewerCore core = (ViewerCore)owner.owner;
        core.commandBuffer.put((byte)28);
        core.commandBuffer.putInt(value);
    }
}
