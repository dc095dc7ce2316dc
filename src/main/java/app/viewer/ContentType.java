package app.viewer;

/**
 * The content types the bookshelf can open. BookshelfMethodHandler's flag tables key on the
 * ordinals, so the order is fixed.
 */
public enum ContentType {
    EPUB_FXL,
    EPUB_REFLOW,
    IMAGE_LIST
}
