package app.reader;

import app.error.ResourceException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An online book as the bookshelf describes it: its manifest, and in secondary the page salt when
 * its pages are scrambled (empty for plain pages).
 */
public final class BookContainer {
    public final BookManifest metadata;
    public final ArrayList secondary = new ArrayList();

    /** A manifest that is no JSON or misses a required key fails with code 3002. */
    public BookContainer(String json) throws ResourceException {
        try {
            this.metadata = new BookManifest(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            throw new ResourceException(3002, e);
        }
        if (this.metadata.pageSalt != null) {
            this.secondary.add(this.metadata.pageSalt);
        }
    }
}
