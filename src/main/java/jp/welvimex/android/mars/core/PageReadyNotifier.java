package jp.welvimex.android.mars.core;

import app.reader.page.TapDispatcher;

/** Delayed runnable that dispatches a type 1 tap event for each viewer with an unconsumed touch state. */
public final class PageReadyNotifier implements Runnable {

    /** Reference to the top-level viewer core. */
    public final ViewerCore core;

    /** Flag forwarded to the dispatched tap event. */
    public final boolean fullScreen;

    /**
     * Creates the notifier.
     *
     * @param core Reference to the top-level viewer core.
     * @param pageWidth Unused.
     * @param fullScreen Flag forwarded to the dispatched tap event.
     */
    public PageReadyNotifier(ViewerCore core, int pageWidth, boolean fullScreen) {
        // pageWidth is not stored.
        this.core = core;
        this.fullScreen = fullScreen;
    }

    @Override
    public void run() {
        // Runs on mainHandler 5 ms after MessageHandler case 14. A touch already consumed gets no
        // event but is still cleared, so one tap yields at most one event from here.
        for (ViewerCoreRef surfaceListener : core.selectionListeners) {
            PagedSurfaceView viewer = surfaceListener.core;
            if (viewer.touchState == null) {
                continue;
            }
            TapDispatcher tapDispatcher = viewer.touchState.handler;
            if (!viewer.touchState.consumed) {
                viewer.touchState.consumed = true;
                int kind = viewer.touchState.kind;
                float x = viewer.touchState.startX;
                float y = viewer.touchState.startY;
                int eventType = 1;
                TouchHit event = new TouchHit(kind, x, y, fullScreen, eventType, null, null);
                tapDispatcher.accept(event);
            }
            viewer.touchState = null;
        }
    }
}
