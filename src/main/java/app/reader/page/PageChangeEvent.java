package app.reader.page;

/** A page change: 1-based previous and current page (-1 unknown) and the ms since the last one (-1 first). */
public final class PageChangeEvent {
    public final int previousPage;
    public final int currentPage;
    public final int elapsedMillis;
    public final boolean mightBeScrolling;
    public final boolean isForeground;

    public PageChangeEvent(int previousPage, int currentPage, int elapsedMillis, boolean mightBeScrolling,
            boolean isForeground) {
        this.previousPage = previousPage;
        this.currentPage = currentPage;
        this.elapsedMillis = elapsedMillis;
        this.mightBeScrolling = mightBeScrolling;
        this.isForeground = isForeground;
    }
}
