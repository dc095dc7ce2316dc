/*
 * Page-load listener that only holds the viewer activity passed to its constructor.
 */
package app.reader2;

import app.reader.page.PageLoadListener;

public final class ViewerCallbackBinder implements PageLoadListener {

    public final BaseViewerActivity viewer;

    public ViewerCallbackBinder(BaseViewerActivity viewer) {

        this.viewer = viewer;
    }
}
