/*
 * Reacts when the page view finishes loading a document. It stores the page state, calls
 * reloadBook, reapplies the highlights kept in markerMap, then updates the slider and restarts
 * auto-play.
 */
package app.reader2;

import app.reader.page.Annotation;
import app.reader.page.PageChangeEvent;
import app.reader.page.ReaderListener;

import java.util.HashMap;

public final class DocumentReadyListener implements ReaderListener {

    public final BaseViewerActivity viewer;

    public DocumentReadyListener(BaseViewerActivity viewer) {

        this.viewer = viewer;
    }

    public final void onDocumentLoaded(PageChangeEvent state) {

        viewer.pageStatus = state;
        viewer.reloadBook();

        // Restore highlights (markers)
        HashMap<String, Annotation> markerMap = viewer.markerMap;
        // With no markers, loadMarkers is skipped; otherwise all stored annotations are pushed at
        // once with no callback.
        if (!markerMap.isEmpty()) {
            Annotation[] annotations = markerMap.values().toArray(new Annotation[0]);
            viewer.pageView.loadMarkers(annotations, null, false);
        }

        viewer.updateSlider();
        viewer.resetAutoPlay();
    }
}
