package app.bookmarks;

/**
 * A row read by AnnotationStore.readRow.
 */
public interface AnnotationRow {
}
