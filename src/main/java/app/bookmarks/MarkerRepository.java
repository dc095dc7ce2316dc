/*
 * Reads one book's marker rows through a store of kind 2 and turns each into MarkerData, whose
 * Annotation carries the row's id, range, type and color.
 */
package app.bookmarks;

import android.content.Context;

import java.util.ArrayList;

import app.model.MarkerData;
import app.reader.page.Annotation;

/**
 * The markers of publus-bps-ext.db as MarkerData, oldest first.
 */
public final class MarkerRepository {
    public final AnnotationStoreByType store;

    public MarkerRepository(Context context) {
        store = new AnnotationStoreByType(context, 2);
    }

    public ArrayList<MarkerData> listMarkers(String contentKey) {
        ArrayList<MarkerData> markers = new ArrayList<>();
        // The book key is the only query argument, and creation_date sets the order that the
        // output list keeps.
        ArrayList<HighlightEntry> entries = store.queryList(new String[]{contentKey}, "creation_date");
        for (HighlightEntry entry : entries) {
            Annotation annotation = new Annotation(entry.id, entry.range, entry.type, entry.color);
            markers.add(new MarkerData(entry.contentKey, annotation, entry.text, entry.memo, entry.creationDate));
        }
        // A book with no rows gives an empty list.
        return markers;
    }
}
