/*
 * Immutable holder of one marker-table row. Its fields follow the table's column order, from
 * content_key to creation_date.
 */
package app.bookmarks;

/**
 * A row of the marker table.
 */
public final class HighlightEntry implements AnnotationRow {
    public final String contentKey;
    public final String id;
    public final int format;
    public final String type;
    public final String text;
    public final int color;
    public final String range;
    public final String memo;
    public final String creationDate;

    /**
     * The several String parameters are positional, so swapping two of them still compiles and
     * silently misfiles the values.
     */
    public HighlightEntry(String contentKey, String id, int format, String type, String text, int color, String range, String memo, String creationDate) {
        this.contentKey = contentKey;
        this.id = id;
        this.format = format;
        this.type = type;
        this.text = text;
        this.color = color;
        this.range = range;
        this.memo = memo;
        this.creationDate = creationDate;
    }
}
