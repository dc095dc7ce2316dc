/*
 * Reads annotation rows for one content key from a single table of a shared SQLite database. Each
 * instance joins the database held in AppConfigUtils' static fields when it is constructed, and
 * leaves it in finalize, which closes the database once no holder remains. Subclasses choose the
 * table and turn each cursor row into an AnnotationRow; queryList runs the query and collects
 * those rows.
 */
package app.bookmarks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import errors.Closer;

import java.util.ArrayList;

/**
 * target holds the shared SQLiteDatabase of publus-bps-ext.db.
 */
public abstract class AnnotationStore {

    public final int kind;
    public final Object target;

    public AnnotationStore(Context context) {
        this.kind = 0;
        SQLiteDatabase database;
        // The shared database is opened once and reference-counted across stores.
        synchronized (AppConfigUtils.class) {
            if (AppConfigUtils.database == null) {
                AppConfigUtils.database = new ExtDatabaseHelper(context, "publus-bps-ext.db", null, 1, 0).getWritableDatabase();
            }
            // Every constructed store adds one here and finalize takes one away, so the database
            // is closed only when the count falls to zero.
            AppConfigUtils.openCount++;
            database = AppConfigUtils.database;
        }
        this.target = database;
    }

    public abstract AnnotationRow readRow(Cursor cursor);

    public abstract String getTableName();

    @SuppressWarnings("unchecked")
    public <T extends AnnotationRow> ArrayList<T> queryList(String[] keyParam, String keyColumn) {
        ArrayList<T> itemData = new ArrayList<>();
        try {
            Cursor cursor = ( (SQLiteDatabase) target).query(getTableName(),
                    null,
                    "content_key = ?",
                    keyParam,
                    null,
                    null,
                    keyColumn);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        itemData.add((T) readRow(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            cursor.close();
            return itemData;
        } catch (Exception e) {
            Closer.report(e);
            return itemData;
        }
    }

    @Override
    public void finalize() throws Throwable {
        switch (kind) {
            case 0:
                super.finalize();
                synchronized (AppConfigUtils.class) {
                    // Clearing the field after closing lets the next constructor open a fresh
                    // database.
                    if (--AppConfigUtils.openCount <= 0) {
                        AppConfigUtils.database.close();
                        AppConfigUtils.database = null;
                    }
                }
                return;
            default:
                super.finalize();
        }
    }
}
