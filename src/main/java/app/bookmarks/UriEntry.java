package app.bookmarks;

/**
 * Built for type 0 rows, which come from the auto_bookmark table.
 */
public final class UriEntry implements AnnotationRow {

    public final String uri;

    // The content key is accepted but not kept.
    public UriEntry(String key, String uri) {
        this.uri = uri;
    }
}
