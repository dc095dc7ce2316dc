package app.model;

/**
 * Columns shared by a bookmark row and a marker row of publus-bps-ext.db.
 */
public abstract class ItemData {
    public final String contentKey;
    public final String memo;
    public final String creationDate;

    public ItemData(String contentKey, String memo, String creationDate) {
        this.contentKey = contentKey;
        this.memo = memo;
        this.creationDate = creationDate;
    }
}
