/*
 * Checks WorkUtils.parsePageCaches, which turns each object of a JSON "pagecache" array into a
 * ViewSettings and drops entries it cannot use. Also checks the reader that strips a UTF-8 byte
 * order mark before XML parsing.
 */
package app.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import app.reader.page.PageStyleBuilder;
import jp.welvimex.android.mars.core.Orientation;
import jp.welvimex.android.mars.core.ViewSettings;

/** The page-count cache restored for the reflow engine, and the BOM-aware XML reading of EPUB files. */
@RunWith(RobolectricTestRunner.class)
public class WorkUtilsTest {

    /**
     * A complete cache entry; the test below shows where each value lands, e.g. width 1080 in
     * columns, height 1920 in rows and fs 18 in fitMode.
     */
    private static final String GOOD = "{\"rfi\":3,\"nlm\":\"h\",\"width\":1080,\"height\":1920,\"is\":12,"
            + "\"do\":\"landscape\",\"tps\":true,\"st\":\"join_center\",\"fs\":18,\"ff\":\"sans\",\"lh\":1.5,"
            + "\"ts\":1.2,\"ruby\":true,\"mt\":1,\"mb\":2,\"ml\":3,\"mr\":4,"
            + "\"uss\":\"/*~F:1*/p { color: red; }\",\"pn\":[10,20,5]}";

    @Test
    public void pageCacheEntryBecomesViewSettings() throws Exception {
        ViewSettings[] caches = WorkUtils.parsePageCaches(new JSONObject("{\"version\":105,\"pagecache\":[" + GOOD + "]}"));

        assertEquals(1, caches.length);
        ViewSettings s = caches[0];
        assertEquals(3, s.pageCount);
        // "nlm" "h" is expected as scale mode 1, and "st" "join_center" further down as reading
        // direction 3.
        assertEquals(1, s.scaleMode);
        assertEquals(1080, s.columns);
        assertEquals(1920, s.rows);
        assertEquals(12, s.spacing);
        assertEquals(Orientation.LANDSCAPE, s.orientation);
        assertTrue(s.smoothScroll);
        assertEquals(3, s.readingDirection);
        assertEquals(18, s.fitMode);
        assertEquals(3, s.viewMode);
        // 1.5 is exact as a float, so no tolerance is needed; 1.2 is not, hence the 1e-6.
        assertEquals(1.5f, s.minScale, 0f);
        assertEquals(1.2f, s.maxScale, 1e-6f);
        assertTrue(s.reflow);
        // The margins mt, mb, ml, mr (1, 2, 3, 4) are expected in marginLeft, marginTop,
        // marginRight and marginBottom, in that order.
        assertEquals(1, s.marginLeft);
        assertEquals(2, s.marginTop);
        assertEquals(3, s.marginRight);
        assertEquals(4, s.marginBottom);
        assertArrayEquals(new int[]{10, 20, 5}, s.pageSizes);
        // The vertical-writing flag and the user's CSS survive for the cache writer.
        assertTrue(s.title.startsWith("/*~F:1*/") && s.title.endsWith("p { color: red; }"));
        assertEquals("/*~F:1*/p { color: red; }", PageStyleBuilder.prependStyle(s));
    }

    @Test
    public void badEntriesAreSkipped() throws Exception {
        // Five broken entries each change one thing in GOOD: "nlm" "x", width 0, "st" "spread", no
        // "pn" array, and a bare 7 instead of an object. Only the last entry, with rfi 4, is
        // complete.
        String json = "{\"pagecache\":[" + GOOD.replace("\"nlm\":\"h\"", "\"nlm\":\"x\"") + ","
                + GOOD.replace("\"width\":1080", "\"width\":0") + ","
                + GOOD.replace("\"st\":\"join_center\"", "\"st\":\"spread\"") + ","
                + GOOD.replace(",\"pn\":[10,20,5]", "") + ","
                + "7," + GOOD.replace("\"rfi\":3", "\"rfi\":4") + "]}";

        ViewSettings[] caches = WorkUtils.parsePageCaches(new JSONObject(json));

        assertEquals(1, caches.length);
        // The one survivor is identified by its page count 4.
        assertEquals(4, caches[0].pageCount);
        // With no "pagecache" key the result is null, not an empty array.
        assertNull(WorkUtils.parsePageCaches(new JSONObject("{\"version\":105}")));
    }

    @Test
    public void xmlReaderSkipsByteOrderMarkOnly() throws Exception {
        // U+FEFF encodes to the three UTF-8 bytes EF BB BF ahead of the tag.
        byte[] withBom = "\uFEFF<package version=\"3.0\"/>".getBytes(StandardCharsets.UTF_8);
        XmlPullParser parser = WorkUtils.createXmlPullParser(WorkUtils.openBomAwareReader(new ByteArrayInputStream(withBom)));
        // The parser's first tag is package, so nothing of the mark reached it.
        assertEquals(XmlPullParser.START_TAG, parser.nextTag());
        assertEquals("package", parser.getName());

        BufferedReader plain = WorkUtils.openBomAwareReader(new ByteArrayInputStream("<a/>".getBytes(StandardCharsets.UTF_8)));
        // Without a mark the first character stays '<': the reader consumes only a byte order
        // mark.
        assertEquals('<', plain.read());
    }
}
