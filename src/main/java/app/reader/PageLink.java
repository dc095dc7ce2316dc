/*
 * Holds one clickable region on a page: its shape name, rectangle and either an internal target
 * page index or an external URL. A missing `shape`, coordinate or size key throws, and
 * `BookManifest` then drops the link.
 */
package app.reader;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageLink {
    public final String shape;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int targetIndex;
    public final String externalUrl;

    public PageLink(int i, JSONObject jSONObject) throws JSONException {
        this.shape = jSONObject.getString("shape");
        this.x = jSONObject.getInt("x");
        this.y = jSONObject.getInt("y");
        this.width = jSONObject.getInt("width");
        this.height = jSONObject.getInt("height");
        this.externalUrl = jSONObject.isNull("external_url") ? null : jSONObject.getString("external_url");
        // From version 2 `spine_index` is required. In version 1 a missing or null `target_page`
        // gives -1, which makes `PageList` fall back to `externalUrl`.
        this.targetIndex = i > 1 ? jSONObject.getInt("spine_index") : jSONObject.isNull("target_page") ? -1 : jSONObject.getInt("target_page");
    }
}
