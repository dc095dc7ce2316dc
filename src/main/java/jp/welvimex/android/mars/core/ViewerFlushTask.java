/*
 * Runnable that clears the view's pending page-change flag, appends byte 2 to the viewer's command
 * buffer and flushes it. If no delayed task is already scheduled, it also posts a ReleaseTask to
 * the main handler one second later. layoutPending records that scheduling, so repeated runs post
 * a single delayed task until the flag is cleared.
 */
package jp.welvimex.android.mars.core;

import java.nio.Buffer;
import java.nio.BufferOverflowException;

public final class ViewerFlushTask implements Runnable {
    public final PagedSurfaceView view;

    public ViewerFlushTask(PagedSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        PagedSurfaceView pagedSurfaceView = this.view;
        pagedSurfaceView.pageChangePending = false;
        ViewerCore viewerCore = pagedSurfaceView.core;
        Buffer buffer = viewerCore.commandBuffer;
        // With no buffer nothing is written, but the flush below still runs.
        if (buffer != null) {
            int position = buffer.position();
            // Write the command byte, growing the buffer until it fits
            boolean retry = true;
            // Each attempt reads the commandBuffer field rather than the local, so if
            // growCommandBuffer installs a new buffer the retry writes into it. The loop ends only
            // when put succeeds.
            while (retry) {
                try {
                    viewerCore.commandBuffer.put((byte) 2);
                    retry = false;
                } catch (BufferOverflowException e) {
                    viewerCore.growCommandBuffer(position);
                }
            }
        }
        viewerCore.flushCommandBuffer();
        PagedSurfaceView view = this.view;
        if (!view.layoutPending) {
            view.mainHandler.postDelayed(new ReleaseTask(this), 1000L);
            this.view.layoutPending = true;
        }
    }
}
