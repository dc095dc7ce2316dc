/*
 * State listener that only keeps the viewer activity it was created for.
 */
package app.reader2;

import app.reader.page.StateListener;

public final class ViewerBinder implements StateListener {

    public final BaseViewerActivity viewer;

    public ViewerBinder(BaseViewerActivity viewer) {

        this.viewer = viewer;
    }
}
