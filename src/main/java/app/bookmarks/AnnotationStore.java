package app.bookmarks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.fragment.app.f0_2;
import androidx.fragment.app.g0_2;

import checks.Preconditions;

import errors.Closer;

import java.util.ArrayList;

/**
 * kind records which constructor ran. With 0, target holds the shared SQLiteDatabase; with 1, it
 * holds the fragment operation. queryList needs kind 0 and matchesVisibility needs kind 1, and
 * their casts fail otherwise.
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
            // Every kind-0 store adds one to openCount, and finalize takes it away again.
            AppConfigUtils.openCount++;
            database = AppConfigUtils.database;
        }
        this.target = database;
    }

    public AnnotationStore(f0_2 fragmentTransaction) {
        this.kind = 1;
        Preconditions.checkNotNull(fragmentTransaction, "operation");
        this.target = fragmentTransaction;
    }

    public abstract AnnotationRow readRow(Cursor cursor);

    public abstract String getTableName();

    public boolean matchesVisibility() {
        f0_2 op = (f0_2) target;
        View view = op.c.M;
        // 0: no view, 2: visible, 3: gone, 4: invisible or fully transparent
        int kind = 0;
        if (view != null) {
            // A view that is visible but has alpha zero counts as invisible.
            if (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) {
                kind = 4;
            } else {
                int visibility = view.getVisibility();

                if (visibility == View.VISIBLE) {
                    kind = 2;
                } else if (visibility == View.INVISIBLE) {
                    kind = 4;
                } else if (visibility == View.GONE) {
                    kind = 3;
                } else {
                    throw new IllegalArgumentException(g0_2.k(visibility, "Unknown visibility "));
                }
            }
        }
        // True when the two states are equal or neither of them is 2. Example: kind 3 with op.a 4
        // gives true, and kind 2 with op.a 4 gives false.
        return kind == op.a || !(kind == 2 || op.a == 2);
    }

    public ArrayList<AnnotationRow> queryList(String[] keyParam, String keyColumn) {
        ArrayList<AnnotationRow> itemData = new ArrayList<>();
        try {
            // keyParam supplies the single argument for content_key, and keyColumn is passed as
            // the ORDER BY clause.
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
                        itemData.add(readRow(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                // If close also fails, that failure is attached to the original error instead of
                // replacing it.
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
                    // The last store to be collected closes the database and clears it, so the
                    // next constructor opens a fresh one. When this runs depends on garbage
                    // collection.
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
