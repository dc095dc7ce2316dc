package jp.welvimex.android.mars.core;

import app.ipc.SelectionHandle;

import java.util.ArrayList;

/**
 * Frame action that removes itself, forwards the handle to the viewer, flushes
 * ViewerCore's command buffer, marks the viewer ready and runs the deferred actions.
 */
public final class LayoutCompleteAction extends FrameAction {

    /** Reference to the owning viewer layout context. */
    public final PagedSurfaceView viewer;

    /** Handle passed to PagedSurfaceView.dispatchMessage. */
    public final SelectionHandle layout;

    /**
     * Base constructor.
     *
     * @param viewer Owner viewer component container.
     * @param layout Handle passed to PagedSurfaceView.dispatchMessage.
     */
    public LayoutCompleteAction(PagedSurfaceView viewer, SelectionHandle layout) {
        this.viewer = viewer;
        this.layout = layout;
    }

    @Override
    public void execute() {
        final PagedSurfaceView viewer = LayoutCompleteAction.this.viewer;
        // spreadEnabled is set before the message is dispatched.
        viewer.spreadEnabled = true;
        // Removing itself first means this action runs only once.
        viewer.removeFrameListener(LayoutCompleteAction.this);
        final SelectionHandle layoutHandle = LayoutCompleteAction.this.layout;
        PagedSurfaceView.dispatchMessage(viewer, layoutHandle, false);
        // The buffer is flushed before viewerReady is set and before any deferred action runs.
        viewer.core.flushCommandBuffer();
        viewer.viewerReady = true;
        // The list is copied then cleared so tasks can queue new deferred actions safely. Actions
        // added during this loop are not run here.
        final ArrayList<Runnable> callbacks = new ArrayList<>(viewer.deferredActions);
        viewer.deferredActions.clear();
        for (final Runnable task : callbacks) {
            task.run();
        }
    }
}
