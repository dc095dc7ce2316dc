/*
 * Immutable holder of one bookmark-table row, with fields in column order. The table keeps each
 * content key and id pair unique.
 */
package app.bookmarks;

/**
 * A row of the bookmark table.
 */
public final class NoteEntry implements AnnotationRow {
    public final String contentKey;
    public final String id;
    public final String uri;
    public final String memo;
    public final String creationDate;

    public NoteEntry(String contentKey, String id, String uri, String memo, String creationDate) {
        this.contentKey = contentKey;
        this.id = id;
        this.uri = uri;
        this.memo = memo;
        this.creationDate = creationDate;
    }
}
