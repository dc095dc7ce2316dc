/*
 * Checks the bookmark, last-position and marker tables of one shared database, reached through
 * AnnotationStoreByType (whose number picks the table) and MarkerRepository. Rows are written
 * directly with SQL replace or insert, then read back by content key.
 */
package app.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.model.MarkerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** publus-bps-ext.db: the schema's keys and the per-book queries the bookmark panel and the resume rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * AppConfigUtils.database is static and shared by all stores; closing and clearing it after
     * each test makes the next test open its own handle instead of getting the one closed here.
     */
    @After
    public void closeSharedDatabase() {
        if (AppConfigUtils.database != null) {
            AppConfigUtils.database.close();
        }
        AppConfigUtils.database = null;
    }

    /**
     * Writes a bookmark whose uri is '#' plus the id; replace deletes any row that clashes on a
     * unique key before inserting.
     */
    private static void putBookmark(SQLiteDatabase db, String key, String id, String memo, String date) {
        ContentValues values = new ContentValues();
        values.put("content_key", key);
        values.put("id", id);
        values.put("uri", "#" + id);
        values.put("memo", memo);
        values.put("creation_date", date);
        db.replace("bookmark", null, values);
    }

    @Test
    public void bookmarksOfOneBookComeInDateOrderAndAMemoEditReplacesTheRow() {
        AnnotationStoreByType store = new AnnotationStoreByType(context, 1);
        SQLiteDatabase db = (SQLiteDatabase) store.target;
        putBookmark(db, "A", "b2", null, "2024-01-02");
        putBookmark(db, "A", "b1", null, "2024-01-01");
        putBookmark(db, "B", "b1", null, "2024-01-03");
        // Same book and id as the second write, so replace swaps out that row and the memo becomes
        // new memo; book B's b1 stays a separate row.
        putBookmark(db, "A", "b1", "new memo", "2024-01-01");

        // Sorted by creation_date, so b1 from the first of the month comes before b2, even though
        // b2 was written first.
        List<NoteEntry> rows = store.queryList(new String[]{"A"}, "creation_date");
        assertEquals(2, rows.size());
        assertEquals("b1", rows.get(0).id);
        assertEquals("new memo", rows.get(0).memo);
        assertEquals("#b1", rows.get(0).uri);
        assertEquals("b2", rows.get(1).id);
        assertEquals(1, store.<NoteEntry>queryList(new String[]{"B"}, null).size());
    }

    @Test
    public void lastPositionIsOneRowPerBookAndMarkersComeBackAsAnnotations() {
        AnnotationStoreByType positions = new AnnotationStoreByType(context, 0);
        AnnotationStoreByType markers = new AnnotationStoreByType(context, 2);
        SQLiteDatabase db = (SQLiteDatabase) positions.target;
        // The type 0 and type 2 stores share one database handle.
        assertSame(db, markers.target);
        // Two replaces for book A leave one row, the later #page9, so each book holds a single
        // last position.
        for (String uri : new String[]{"#page1", "#page9"}) {
            ContentValues values = new ContentValues();
            values.put("content_key", "A");
            values.put("uri", uri);
            db.replace("auto_bookmark", null, values);
        }
        List<UriEntry> last = positions.queryList(new String[]{"A"}, null);
        assertEquals(1, last.size());
        assertEquals("#page9", last.get(0).uri);

        ContentValues marker = new ContentValues();
        marker.put("content_key", "A");
        marker.put("id", "m1");
        marker.put("format", 1);
        marker.put("type", "highlight");
        marker.put("text", "marked words");
        marker.put("color", 0xFFFFFF00);
        marker.put("range", "epubcfi(/6/2!/4/2,/1:0,/1:5)");
        db.insert("marker", null, marker);
        // The columns come back split: the id and color sit on the annotation, and the marked text
        // sits on the row itself.
        List<MarkerData> rows = new MarkerRepository(context).listMarkers("A");
        assertEquals(1, rows.size());
        assertEquals("m1", rows.get(0).annotation.id);
        assertEquals(0xFFFFFF00, rows.get(0).annotation.color);
        assertEquals("marked words", rows.get(0).text);
        assertEquals(0, positions.<UriEntry>queryList(new String[]{"B"}, null).size());
    }
}
