package app.reader2;

import app.reader.page.ZoomListener;

/**
 * Draw listener tied to one viewer activity; it keeps only that reference.
 */
public final class ViewerHolder implements ZoomListener {

    public final BaseViewerActivity viewer;

    public ViewerHolder(BaseViewerActivity viewer) {

        this.viewer = viewer;
    }
}
