/*
 * Holds a single final reference to a PagedSurfaceView.
 */
package jp.welvimex.android.mars.core;

public final class ViewerCoreRef {

    public final PagedSurfaceView core;

    public ViewerCoreRef(PagedSurfaceView core) {
        this.core = core;
    }
}
