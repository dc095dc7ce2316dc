package app.reader;

/** Name endings of the page images an image-list archive holds. */
final class EntrySuffixes {
    static final String[] ALL = {".jpg", ".jpeg", ".png"};

    private EntrySuffixes() {
    }
}
