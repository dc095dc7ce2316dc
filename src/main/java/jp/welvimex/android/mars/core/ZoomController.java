package jp.welvimex.android.mars.core;

import app.reader.page.ViewerRef;

/** The item pages and the page pair last reported to the app, and the move waiting to be shown. */
public final class ZoomController {
    public final PagedSurfaceView view;
    public int leftPage = -1;
    public int rightPage = -1;
    public int focusPage = -1;
    public int lastPage = -1;
    public int firstPage = -1;
    public int secondPage = -1;
    /** Completed with TRUE once the target page is shown (message 20 with true). */
    public ViewerRef pendingTarget;

    public ZoomController(PagedSurfaceView view) {
        this.view = view;
    }
}
