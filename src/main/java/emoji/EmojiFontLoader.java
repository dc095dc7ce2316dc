/*
 * Turns one ViewSettings into a flat JSONObject with short keys and copies its page sizes, in
 * order, into a JSON array under "pn". Keys and field names differ, for instance "width" holds
 * columns and "mt" holds marginLeft, so the reader must follow this mapping.
 */
package emoji;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reader.page.PageStyleBuilder;
import jp.welvimex.android.mars.core.Orientation;
import jp.welvimex.android.mars.core.ViewSettings;

/** Writes a page-count cache entry as the JSON that app.work.WorkUtils.parsePageCaches reads. */
public final class EmojiFontLoader {
    private EmojiFontLoader() {
    }

    public static JSONObject toJson(ViewSettings settings) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("rfi", settings.pageCount);
        // A scaleMode of 1 gives "h"; any other value gives "s".
        json.put("nlm", settings.scaleMode == 1 ? "h" : "s");
        json.put("width", settings.columns);
        json.put("height", settings.rows);
        json.put("is", settings.spacing);
        json.put("do", settings.orientation == Orientation.LANDSCAPE ? "landscape" : "portrait");
        json.put("tps", settings.smoothScroll);
        // A readingDirection of 1 gives "fill_each_half" and 3 gives "join_center"; any other
        // value, 2 included, gives "equal_scale".
        json.put("st", settings.readingDirection == 1 ? "fill_each_half"
                : settings.readingDirection == 3 ? "join_center" : "equal_scale");
        json.put("fs", settings.fitMode);
        // A viewMode of 2 gives "serif" and 3 gives "sans"; any other value gives "author".
        json.put("ff", settings.viewMode == 2 ? "serif" : settings.viewMode == 3 ? "sans" : "author");
        // The scale values are widened so that JSONObject stores them as doubles.
        json.put("lh", (double) settings.minScale);
        json.put("ts", (double) settings.maxScale);
        json.put("ruby", settings.reflow);
        json.put("mt", settings.marginLeft);
        json.put("mb", settings.marginTop);
        json.put("ml", settings.marginRight);
        json.put("mr", settings.marginBottom);
        json.put("uss", PageStyleBuilder.prependStyle(settings));
        JSONArray pages = new JSONArray();
        for (int page : settings.pageSizes) {
            pages.put(page);
        }
        json.put("pn", pages);
        return json;
    }
}
