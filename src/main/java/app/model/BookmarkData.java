package app.model;

/**
 * One row of the bookmark table: id is the row's key within the book (contentKey), uri the
 * position it points at.
 */
public final class BookmarkData extends ItemData {
    public final String id;
    public final String uri;

    public BookmarkData(String contentKey, String id, String uri, String memo, String creationDate) {
        super(contentKey, memo, creationDate);
        this.id = id;
        this.uri = uri;
    }
}
