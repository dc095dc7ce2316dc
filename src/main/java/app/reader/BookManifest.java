/*
 * Parses a book's JSON manifest into final fields, and the "version" key (default 1) decides which
 * other keys are required. The constructor reads `version` first and then checks the other fields
 * against `page_count`. `page_arrangement` must have at least one character per page, and from
 * version 2 `spine` must have at least one entry per page, so later code can index both by page
 * number. A bad navigation entry or page link is dropped on its own. A missing required key or a
 * failed check throws `JSONException`, and then no manifest is built.
 */
package app.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookManifest {
    public final String contentType;
    public final int version;
    public final String title;
    public final int pageCount;
    public final ExtraInfo extra;
    public final String direction;
    public final CryptoInfo crypto;
    /**
     * Never null. It is empty when `navigations` is absent and can be shorter than the JSON array
     * when entries fail to parse.
     */
    public final ArrayList navigations; // of NavItem
    /**
     * Keys are zero-based page indexes as decimal strings, such as "0". Each value holds at least
     * one `PageLink`, because empty lists are never stored.
     */
    public final HashMap links; // of String, ArrayList
    /**
     * Null for version 1. From version 2 it holds at least `pageCount` items.
     */
    public final ArrayList spine; // of SpineItem
    public final String s3Key;
    public final String pageSalt;
    public final String imageExtension;
    public final String pageArrangement;
    public final String author;

    public BookManifest(JSONObject jSONObject) throws JSONException {
        this.version = jSONObject.optInt("version", 1);
        this.s3Key = jSONObject.getString("s3_key");
        String str = null;
        String salt;
        // From version 4 the key must be present. An explicit JSON null gives a null salt. A
        // missing key makes `get` throw, and any non-string value throws below.
        if (this.version > 3 && jSONObject.opt("page_salt") != JSONObject.NULL) {
            Object value = jSONObject.get("page_salt");
            if (!(value instanceof String)) {
                if (value == null) {
                    throw new JSONException("Value at page_salt is null.");
                }
                throw new JSONException("Value " + value + " at page_salt of type " + value.getClass().getName()
                        + " cannot be converted to String");
            }
            salt = (String) value;
        } else {
            salt = null;
        }
        this.pageSalt = salt;
        this.imageExtension = this.version > 3 ? jSONObject.getString("image_extension") : null;
        if (this.version > 4) {
            // Only the presence of `image_mime_type` as a string is checked, and its value is
            // discarded. From version 5 a missing key still fails the whole parse.
            jSONObject.getString("image_mime_type");
        }
        // `crypto` is required from version 5. Earlier versions get a `CryptoInfo` built from
        // null.
        this.crypto = this.version > 4 ? new CryptoInfo(jSONObject.getJSONObject("crypto")) : new CryptoInfo((JSONObject) null);
        this.title = jSONObject.isNull("title") ? null : jSONObject.getString("title");
        this.author = jSONObject.isNull("author") ? null : jSONObject.getString("author");
        this.pageCount = jSONObject.getInt("page_count");
        if (this.pageCount < 0) {
            throw new JSONException("Value " + this.pageCount + " at page_count is negative");
        }
        this.pageArrangement = jSONObject.getString("page_arrangement");
        // Extra characters are allowed. For example, page_count 3 passes with "ccl" or "ccll" but
        // throws with "cc".
        if (this.pageArrangement.length() < this.pageCount) {
            throw new JSONException("Value at page_arrangement is shorter than page_count");
        }
        // A missing direction defaults to "rtl". `PageList` treats anything other than "ltr" as
        // right-to-left.
        this.direction = jSONObject.optString("direction", "rtl");
        // `optJSONObject` lets version 3+ manifests omit `extra`, which is then passed as null.
        this.extra = this.version > 2 ? new ExtraInfo(jSONObject.optJSONObject("extra")) : new ExtraInfo(null);
        JSONArray optJSONArray = jSONObject.optJSONArray("navigations");
        if (optJSONArray == null) {
            this.navigations = new ArrayList();
        } else {
            int length = optJSONArray.length();
            ArrayList arrayList = new ArrayList(length);
            for (int i = 0; i < length; i++) {
                try {
                    // A `NavItem` that throws is skipped, so the remaining entries still load.
                    arrayList.add(new NavItem(this.version, optJSONArray.getJSONObject(i)));
                } catch (JSONException unused) {
                }
            }
            this.navigations = arrayList;
        }
        int linkVersion = this.version;
        JSONObject optJSONObject = jSONObject.optJSONObject("links");
        if (optJSONObject == null) {
            this.links = new HashMap();
        } else {
            HashMap hashMap = new HashMap();
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                try {
                    JSONArray jSONArray = optJSONObject.getJSONArray(next);
                    int length2 = jSONArray.length();
                    ArrayList pageLinks;
                    // An empty array, or one where every link failed to parse, adds no key to the
                    // map.
                    if (length2 < 1) {
                        pageLinks = null;
                    } else {
                        pageLinks = new ArrayList(length2);
                        for (int i3 = 0; i3 < length2; i3++) {
                            try {
                                pageLinks.add(new PageLink(linkVersion, jSONArray.getJSONObject(i3)));
                            } catch (JSONException unused2) {
                            }
                        }
                    }
                    if (pageLinks != null && !pageLinks.isEmpty()) {
                        hashMap.put(next, pageLinks);
                    }
                } catch (JSONException ignored) {
                }
            }
            this.links = hashMap;
        }
        if (this.version > 1) {
            // Spine entries are not caught one by one, so one bad item fails the whole manifest.
            JSONArray spineArray = jSONObject.getJSONArray("spine");
            int length3 = spineArray.length();
            ArrayList spineItems = new ArrayList(length3);
            for (int i4 = 0; i4 < length3; i4++) {
                spineItems.add(new SpineItem(spineArray.getJSONObject(i4)));
            }
            if (spineItems.size() < this.pageCount) {
                throw new JSONException("Value at spine has fewer items than page_count");
            }
            this.spine = spineItems;
        } else {
            this.spine = null;
        }
        if (this.version > 1) {
            // `content_type` is required from version 2. Version 1 leaves it null, which
            // `PageList` treats as fixed layout.
            str = jSONObject.getString("content_type");
        }
        this.contentType = str;
    }
}
