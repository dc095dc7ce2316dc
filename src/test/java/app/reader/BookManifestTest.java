/*
 * Checks that BookManifest builds its fields from a manifest JSON object in three cases. The first
 * is a version-5 manifest with spine, crypto, navigations and page links. The second has no
 * version key and uses page numbers. The last are manifests whose counts disagree, which the
 * constructor must refuse with JSONException. Each case parses its string through org.json, which
 * accepts the single-quoted keys and values used here.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookManifestTest {
    /**
     * Two spine items match page_count 2. The second navigation has no spine_index, the circle
     * link has no geometry, and link page "1" maps to an empty list, so the test below can check
     * what gets dropped.
     */
    static final String V5 = "{'version':5,'s3_key':'b1/','page_salt':'salt','image_extension':'png',"
        + "'image_mime_type':'image/png','crypto':{'encryption_mode':1,'key_version':2,'key':'a2V5'},"
        + "'title':'T','author':null,'page_count':2,'page_arrangement':'lrc','content_type':'fxl-epub',"
        + "'navigations':[{'text':'Start','spine_index':1,'nest_level':0},{'text':'broken'}],"
        + "'links':{'0':[{'shape':'rectangle','x':1,'y':2,'width':3,'height':4,'spine_index':1},{'shape':'circle'}],'1':[]},"
        + "'spine':[{'path':'p/1.png','linear':true,'width':600,'height':800},{'path':'p/2.png','linear':false,'width':600,'height':800}]}";

    @Test
    public void manifestGivesPagesLinksAndKey() throws JSONException {
        BookManifest manifest = new BookManifest(new JSONObject(V5));
        assertEquals("salt", manifest.pageSalt);
        assertEquals("png", manifest.imageExtension);
        assertEquals(1, manifest.crypto.encryptionMode);
        assertEquals(2, manifest.crypto.keyParams.version);
        assertEquals("a2V5", manifest.crypto.keyParams.encodedKey);
        assertNull(manifest.author);
        // The manifest has no 'direction' key; with page_arrangement 'lrc' the parsed direction is
        // expected to be "rtl".
        assertEquals("rtl", manifest.direction);
        assertEquals("p/2.png", ((SpineItem) manifest.spine.get(1)).path);
        assertEquals(false, ((SpineItem) manifest.spine.get(1)).linear);
        // The broken navigation and link are skipped, the empty link list left out.
        assertEquals(1, manifest.navigations.size());
        // In version 5 the navigation target comes from spine_index, here 1.
        assertEquals(1, ((NavItem) manifest.navigations.get(0)).pageIndex);
        assertEquals(1, ((java.util.List) manifest.links.get("0")).size());
        assertTrue(!manifest.links.containsKey("1"));
        assertEquals(1, ((PageLink) ((java.util.List) manifest.links.get("0")).get(0)).targetIndex);
    }

    @Test
    public void versionOneNeedsNoSpineAndReadsPageNumbers() throws JSONException {
        BookManifest manifest = new BookManifest(new JSONObject("{'s3_key':'k','page_count':1,'page_arrangement':'c',"
            + "'direction':'ltr','navigations':[{'text':'A','page':0}],'links':{'0':[{'shape':'rectangle','x':0,'y':0,'width':1,'height':1}]}}"));
        assertEquals(1, manifest.version);
        // No 'version' key reads as version 1, and without content_type or spine both stay null.
        // With no 'crypto' object the encryption mode is 0, and a navigation without nest_level
        // gets level 0.
        assertNull(manifest.spine);
        assertNull(manifest.contentType);
        assertEquals(0, manifest.crypto.encryptionMode);
        assertEquals(0, ((NavItem) manifest.navigations.get(0)).nestLevel);
        // This link carries no spine_index, so its target is expected as -1.
        assertEquals(-1, ((PageLink) ((java.util.List) manifest.links.get("0")).get(0)).targetIndex);
    }

    @Test
    public void inconsistentManifestsAreRefused() throws JSONException {
        // Each string contradicts itself or is out of range: page_count 3 against the two-letter
        // arrangement 'cc', a page_count of -1, page_count 2 against a one-item spine in version
        // 2, and a version-4 book of zero pages with an empty spine.
        String[] bad = {
            "{'s3_key':'k','page_count':3,'page_arrangement':'cc'}",
            "{'s3_key':'k','page_count':-1,'page_arrangement':''}",
            "{'version':2,'s3_key':'k','page_count':2,'page_arrangement':'cc','content_type':'x',"
                + "'spine':[{'path':'a','linear':true,'width':1,'height':1}]}",
            "{'version':4,'s3_key':'k','page_count':0,'page_arrangement':'','content_type':'x','spine':[]}",
        };
        for (String json : bad) {
            try {
                new BookManifest(new JSONObject(json));
                // Reaching this line means the constructor accepted the manifest; the failure
                // message is the offending JSON.
                fail(json);
            } catch (JSONException expected) {
            }
        }
    }
}
