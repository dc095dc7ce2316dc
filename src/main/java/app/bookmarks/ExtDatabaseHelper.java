package app.bookmarks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens publus-bps-ext.db: the last read position (auto_bookmark), bookmarks and markers, one row
 * per book (content_key) and id, so that replace() overwrites the row it finds.
 */
public final class ExtDatabaseHelper extends SQLiteOpenHelper {
    public final int kind;

    public ExtDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int kind) {
        super(context, name, factory, version);
        this.kind = kind;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE auto_bookmark (content_key TEXT PRIMARY KEY, uri TEXT)");
        db.execSQL("CREATE TABLE bookmark (content_key TEXT NOT NULL, id TEXT NOT NULL, uri TEXT, memo TEXT,"
                + " creation_date TEXT, UNIQUE (content_key, id))");
        db.execSQL("CREATE TABLE marker (content_key TEXT NOT NULL, id TEXT NOT NULL, format INTEGER, type TEXT,"
                + " text TEXT, color INTEGER, range TEXT, memo TEXT, creation_date TEXT, UNIQUE (content_key, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
