package app.reader;

import org.json.JSONObject;

/** The "extra" object of a book manifest, kept as it is. */
public final class ExtraInfo {
    public final JSONObject values;
    /** The reading direction the book asks for ("ttb" = continuous vertical scroll), or null. */
    public final String direction;

    public ExtraInfo(JSONObject values) {
        this.values = values != null ? values : new JSONObject();
        this.direction = this.values.optString("direction", null);
    }
}
