/*
 * Handles clicks from the text-selection popup. Mode 0 only forwards to the back-press handler.
 * Any other mode dispatches on the clicked view's id. A colour button turns the current selection
 * into a new highlight in markerMap and in the page view. The web-search and copy buttons ask the
 * page view for the selected text and hand it to a TextActionConsumer.
 */
package app.reader2;

import android.net.Uri;
import android.view.View;

import app.R;
import app.reader.page.Annotation;

import java.util.UUID;

public final class SelectionClickListener implements View.OnClickListener {

    public final int mode;
    public final BaseViewerActivity viewer;

    public SelectionClickListener(BaseViewerActivity viewer, int mode) {

        this.mode = mode;
        this.viewer = viewer;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                viewer.backPressedCallback.handleBack();
                return;
        }

        int id = view.getId();
        final BaseViewerActivity that = viewer;

        // Colour buttons: highlight the current selection
        if (id == R.id.marker_yellow || id == R.id.marker_pink ||
            id == R.id.marker_blue || id == R.id.marker_green) {

            final int color = that.colorMap.get(view.getId());
            Uri bookUri = that.pageView.getSelectionRange();
            if (bookUri != null) {
                // Each highlight gets a random UUID id and the selection Uri's string minus its
                // first character (a string "/abc" is stored as "abc"). It goes into markerMap
                // before loadMarkers, and the callback wraps a MarkerSaver for this annotation.
                Annotation anno = new Annotation(UUID.randomUUID().toString(),
                        bookUri.toString().substring(1), "extra", color);
                CallbackAdapter callback = new CallbackAdapter(0, new MarkerSaver(that, anno, 0));
                Annotation[] annoTable = { anno };
                Annotation anno2 = annoTable[0];
                viewer.markerMap.put(anno2.id, anno2);
                that.pageView.loadMarkers(annoTable, callback, false);
            }

        }
        else if (id == R.id.selection_web_search) {

            final int searchMode = 0;
            TextActionConsumer callback2 = new TextActionConsumer(this, searchMode);
            Uri uri = that.pageView.getSelectionRange();
            if (uri != null) {
                // With a selection, the consumer gets the text through requestRangeRects; without
                // one it is called with null, which for search still opens the bare search page.
                that.pageView.requestRangeRects(uri, callback2);
            }
            else {
                callback2.accept((String) null);
            }
        }
        else if (id == R.id.selection_copy) {

            final int copyMode = 1;
            TextActionConsumer callback2 = new TextActionConsumer(this, copyMode);
            Uri uri = that.pageView.getSelectionRange();
            if (uri != null) {
                that.pageView.requestRangeRects(uri, callback2);
            }
            else {
                callback2.accept((String) null);
            }
        }
    }
}
