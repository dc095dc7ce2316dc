/*
 * Holds a single final reference to a PagedSurfaceView.
 */
package jp.welvimex.android.mars.core;

public final class ViewerCoreHolder {

    public final PagedSurfaceView core;

    public ViewerCoreHolder(PagedSurfaceView core) {
        this.core = core;
    }
}
