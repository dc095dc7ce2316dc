package jp.welvimex.android.mars.core;

/**
 * Asks the engine for a frame: now, or on the next animation frame (at most one pending).
 * immediate tells the engine how the last request wanted it.
 */
public final class RenderRequester {
    public final PagedSurfaceView view;
    public boolean immediate;

    public RenderRequester(PagedSurfaceView view) {
        this.view = view;
    }

    public final void renderNow() {
        immediate = true;
        view.updateCallback.run();
    }

    public final void renderLater() {
        immediate = false;
        if (!view.pageChangePending) {
            view.postOnAnimation(view.updateCallback);
            view.pageChangePending = true;
        }
    }
}
