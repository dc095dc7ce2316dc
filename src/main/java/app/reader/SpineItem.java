/*
 * Holds one spine entry from the manifest: the page's path, pixel width and height, and linear
 * flag. All four keys are required, so one bad entry fails the whole manifest. The size lets
 * `BookProvider` report page dimensions without decoding an image, and `linear` decides whether
 * mode 1 keeps the page.
 */
package app.reader;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpineItem {
    public final String path;
    public final int width;
    public final int height;
    public final boolean linear;

    public SpineItem(JSONObject jSONObject) throws JSONException {
        this.path = jSONObject.getString("path");
        this.linear = jSONObject.getBoolean("linear");
        this.width = jSONObject.getInt("width");
        this.height = jSONObject.getInt("height");
    }
}
