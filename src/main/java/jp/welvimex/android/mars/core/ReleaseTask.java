/*
 * Runnable that sends a flush for its ViewerFlushTask's view, flushes the command buffer, then
 * clears layoutPending.
 */
package jp.welvimex.android.mars.core;

public final class ReleaseTask implements Runnable {

	public final ViewerFlushTask owner;

	public ReleaseTask(ViewerFlushTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		PagedSurfaceView owner = this.owner.view;
		owner.core.sendFlush();
		owner.core.flushCommandBuffer();
		owner.layoutPending = false;
	}
}
