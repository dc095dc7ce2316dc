package app.reader;

import org.json.JSONObject;

/** The "extra" object of a book manifest, kept as it is. */
public final class ExtraInfo {
    public final JSONObject values;

    public ExtraInfo(JSONObject values) {
        this.values = values != null ? values : new JSONObject();
    }
}
