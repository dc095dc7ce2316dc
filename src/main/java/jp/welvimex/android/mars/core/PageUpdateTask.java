/*
 * Registers source with the core's selection callback to obtain an id, then posts a
 * SendPageCommandTask carrying that id, page and offset to run on the core's main thread.
 */
package jp.welvimex.android.mars.core;

public final class PageUpdateTask
implements Runnable {
    public final PagedSurfaceView viewer;
    public final int page;
    public final int offset;
    public final ResultCallback source;

    public PageUpdateTask(PagedSurfaceView pagedSurfaceView, int page, int offset, ResultCallback source) {
        viewer = pagedSurfaceView;
        this.page = page;
        this.offset = offset;
        this.source = source;
    }

    @Override
    public final void run() {
        ViewerCore viewerCore = viewer.core;
        int id = ViewItemRegistry.register(viewerCore.selectionCallback, source);
        viewerCore.runOnMainThread(new SendPageCommandTask(viewerCore, id, page, offset));
    }
}
