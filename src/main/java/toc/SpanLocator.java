package toc;

/** One step of a span path: the index-th child element named title. */
public final class SpanLocator {
    public final String title;
    public final int index;

    public SpanLocator(String title, int index) {
        this.title = title;
        this.index = index;
    }
}
