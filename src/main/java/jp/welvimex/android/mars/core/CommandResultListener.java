/*
 * Listens for layout requests and acts only while the view's spreadEnabled flag is set. It clears
 * the flag, and when the packet's errorKind is 10 it dispatches a new SelectionHandle and flushes
 * the core's command buffer.
 */
package jp.welvimex.android.mars.core;

import app.ipc.SelectionHandle;

public final class CommandResultListener implements EventListener2 {

    public final PagedSurfaceView viewer;

    public CommandResultListener(PagedSurfaceView viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onLayoutRequest(CommandEvent packet) {
        final PagedSurfaceView viewer = this.viewer;
        // フラグが立っているときに一度だけ処理する
        if(viewer.spreadEnabled) {
            // The flag is cleared before errorKind is checked, so later requests are ignored even
            // when this one was not 10.
            viewer.spreadEnabled = false;
            if(packet.errorKind == 10) {
                PagedSurfaceView.dispatchMessage(viewer, new SelectionHandle(1, null, null, null), true);
                viewer.core.flushCommandBuffer();
            }
        }
    }
}
