/*
 * Saves a text marker in two steps. Kind 0 receives whether text was captured, clears highlights
 * while media plays, and on true asks the page view for the marker's range, with a new kind-1
 * MarkerSaver as the receiver. Kind 1 receives the text for that range and inserts a row into the
 * marker table, keyed by the current book's content key.
 */
package app.reader2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talbeza.bookreader.BookPageView;

import app.bookmarks.AnnotationStore;
import app.reader.page.Annotation;
import app.reader.page.ResultCallback;

public final class MarkerSaver implements ResultCallback {
    public final Annotation marker;
    public final BaseViewerActivity reader;
    public final int kind;

    public MarkerSaver(BaseViewerActivity viewer, Annotation marker, int kind) {
        this.kind = kind;
        this.reader = viewer;
        this.marker = marker;
    }

    @Override
    public final void accept(Object v) {

        switch (kind) {
            case 0:

                // Clear the selection, then fetch the marked text if requested
                Boolean captured = (Boolean) v;
                BookPageView pag = reader.pageView;

                if (pag.pagedSurfaceView != null) {
                    // Highlights are cleared only when the paged engine exists and media is
                    // playing.
                    if (pag.isMediaPlaying()) {
                        pag.pagedSurfaceView.clearHighlights();
                    }
                }

                // A null or FALSE result skips the second step, so nothing is stored.
                if (captured == Boolean.TRUE) {
                    Annotation d = MarkerSaver.this.marker;
                    MarkerSaver anno = new MarkerSaver(reader, d, 1);
                    // The ranges string is prefixed with # to form a fragment URI for the lookup.
                    reader.pageView.requestRangeRects(Uri.parse("#" + d.ranges), anno);
                }

                break;

            default:
                // Store the marker with its text
                String text = (String) v;

                // Nothing is stored when the text is null or no settings are loaded.
                if (text != null) {
                    BaseViewerActivity activ = reader;
                    ContentSettings settings = activ.viewerParams;

                    if (settings != null) {
                        String key = settings.contentKey;
                        String timestamp = BaseViewerActivity.currentTimestamp();
                        AnnotationStore store = activ.databaseHelper.store;
                        Annotation d = MarkerSaver.this.marker;
                        String markerId = d.id;
                        String type = d.type;
                        int color = d.color;
                        String ranges = d.ranges;
                        SQLiteDatabase db = (SQLiteDatabase) store.target;
                        // The insert is kept only because setTransactionSuccessful is called
                        // before endTransaction. Without that call, SQLite rolls the insert back.
                        db.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("content_key", key);
                        values.put("id", markerId);
                        // format is always 1 and memo is always null for markers saved here.
                        values.put("format", Integer.valueOf(1));
                        values.put("type", type);
                        values.put("text", text);
                        values.put("color", Integer.valueOf(color));
                        values.put("range", ranges);
                        values.put("memo", (String) null);
                        values.put("creation_date", timestamp);
                        db.insert("marker", null, values);
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                }
        }
    }

}
