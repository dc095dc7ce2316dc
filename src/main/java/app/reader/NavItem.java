/*
 * Holds one table-of-contents entry. Above version 1 it reads `spine_index` and `nest_level`, and
 * version 1 reads `page` with a nest level of 0. A missing key throws, and `BookManifest` then
 * drops the entry.
 */
package app.reader;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavItem {
    public final String text;
    public final int pageIndex;
    public final int nestLevel;

    public NavItem(int i, JSONObject jSONObject) throws JSONException {
        this.text = jSONObject.getString("text");
        this.pageIndex = jSONObject.getInt(i > 1 ? "spine_index" : "page");
        this.nestLevel = i > 1 ? jSONObject.getInt("nest_level") : 0;
    }
}
