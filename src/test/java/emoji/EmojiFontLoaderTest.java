/*
 * Checks that a ViewSettings entry written by EmojiFontLoader.toJson is read back unchanged by
 * WorkUtils.parsePageCaches. entry fills every field, and roundTrip wraps the JSON in a root
 * object with a version and a one-element "pagecache" array, turns it into text and parses that
 * text again, so the string form is covered as well. The tests vary the coded fields, namely scale
 * mode, reading direction, view mode and orientation, and the author style text.
 */
package emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.work.WorkUtils;
import jp.welvimex.android.mars.core.Orientation;
import jp.welvimex.android.mars.core.ViewSettings;

@RunWith(RobolectricTestRunner.class)
public class EmojiFontLoaderTest {
    /**
     * Used as author text: alone in the second test, where it must come back exactly, and with a
     * prefix and an extra rule in the first.
     */
    private static final String BASE = "body { margin: 0; }html { word-wrap: break-word; line-break: strict; "
            + "line-height: 1.6; orphans: 1; widows: 1; }* { border-width: initial; outline-width: initial; }";

    /**
     * Only the five parameters change between tests; spread feeds readingDirection and family
     * feeds viewMode, while every other field keeps the fixed value that the first test checks.
     */
    private static ViewSettings entry(int scaleMode, int spread, int family, Orientation orientation, String author) {
        ViewSettings settings = new ViewSettings();
        settings.pageCount = 42;
        settings.scaleMode = scaleMode;
        settings.columns = 1080;
        settings.rows = 1920;
        settings.spacing = 12;
        settings.orientation = orientation;
        settings.smoothScroll = true;
        settings.readingDirection = spread;
        settings.fitMode = 18;
        settings.viewMode = family;
        settings.minScale = 1.5f;
        settings.maxScale = 1.25f;
        settings.reflow = true;
        settings.marginLeft = 30;
        settings.marginTop = 31;
        settings.marginRight = 11;
        settings.marginBottom = 12;
        settings.author = author;
        settings.pageSizes = new int[] {3, 5, 8};
        return settings;
    }

    private static ViewSettings roundTrip(ViewSettings settings) throws Exception {
        JSONObject root = new JSONObject().put("version", 105)
                .put("pagecache", new JSONArray().put(EmojiFontLoader.toJson(settings)));
        // Parsing a fresh JSONObject built from the text ensures nothing is shared with the
        // written object.
        ViewSettings[] read = WorkUtils.parsePageCaches(new JSONObject(root.toString()));
        assertEquals(1, read.length);
        return read[0];
    }

    @Test
    public void pageCountCacheReadsBackAsWritten() throws Exception {
        ViewSettings written = entry(1, 1, 2, Orientation.LANDSCAPE, "/*~F:1*/" + BASE + "p { color: red; }");
        ViewSettings read = roundTrip(written);
        assertEquals(42, read.pageCount);
        assertEquals(1, read.scaleMode);
        assertEquals(1080, read.columns);
        assertEquals(1920, read.rows);
        assertEquals(12, read.spacing);
        assertEquals(Orientation.LANDSCAPE, read.orientation);
        assertEquals(true, read.smoothScroll);
        assertEquals(1, read.readingDirection);
        assertEquals(18, read.fitMode);
        assertEquals(2, read.viewMode);
        assertEquals(1.5f, read.minScale, 0.0f);
        assertEquals(1.25f, read.maxScale, 0.0f);
        assertEquals(true, read.reflow);
        assertEquals(30, read.marginLeft);
        assertEquals(31, read.marginTop);
        assertEquals(11, read.marginRight);
        assertEquals(12, read.marginBottom);
        // The user style and its vertical-writing flag survive; the fixed rules are rebuilt.
        assertEquals(written.author, read.author);
        assertArrayEquals(new int[] {3, 5, 8}, read.pageSizes);
    }

    @Test
    public void everyCodedValueKeepsItsCode() throws Exception {
        // Across both tests, readingDirection takes 1, 3 and 2, viewMode takes 2, 3 and 1, and
        // both orientations occur, so each code is read back as itself.
        ViewSettings read = roundTrip(entry(2, 3, 3, Orientation.PORTRAIT, BASE));
        assertEquals(2, read.scaleMode);
        assertEquals(3, read.readingDirection);
        assertEquals(3, read.viewMode);
        assertEquals(Orientation.PORTRAIT, read.orientation);
        assertEquals(BASE, read.author);
        assertEquals(2, roundTrip(entry(2, 2, 1, Orientation.PORTRAIT, BASE)).readingDirection);
        assertEquals(1, roundTrip(entry(2, 2, 1, Orientation.PORTRAIT, BASE)).viewMode);
    }
}
