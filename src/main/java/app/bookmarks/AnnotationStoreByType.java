/*
 * Picks the table and the row class from the type given at construction: 0 reads auto_bookmark
 * rows as UriEntry, 1 reads bookmark rows as NoteEntry, and any other value reads marker rows as
 * HighlightEntry. readRow and getTableName switch on the same value with the same cases, so the
 * columns read always belong to the table that queryList queries.
 */
package app.bookmarks;

import android.content.Context;
import android.database.Cursor;

public final class AnnotationStoreByType extends AnnotationStore {

    public final int type;

    public AnnotationStoreByType(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public final AnnotationRow readRow(Cursor cursor) {
        switch (type) {
            case 0:
                return new UriEntry(
                        cursor.getString(cursor.getColumnIndex("content_key")),
                        cursor.getString(cursor.getColumnIndex("uri")));
            case 1:
                return new NoteEntry(
                        cursor.getString(cursor.getColumnIndex("content_key")),
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("uri")),
                        cursor.getString(cursor.getColumnIndex("memo")),
                        cursor.getString(cursor.getColumnIndex("creation_date")));
            default:
                return new HighlightEntry(
                        cursor.getString(cursor.getColumnIndex("content_key")),
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("format")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("text")),
                        cursor.getInt(cursor.getColumnIndex("color")),
                        cursor.getString(cursor.getColumnIndex("range")),
                        cursor.getString(cursor.getColumnIndex("memo")),
                        cursor.getString(cursor.getColumnIndex("creation_date")));
        }
    }

    /**
     * Any type other than 0 or 1, for example 2 or -1, falls through to marker.
     */
    public final String getTableName() {
        switch (type) {
            case 0:
                return "auto_bookmark";
            case 1:
                return "bookmark";
            default:
                return "marker";
        }
    }
}
