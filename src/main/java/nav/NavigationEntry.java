package nav;

/** A link of a fixed-layout book's navigation document: its text and the spine page it opens. */
public final class NavigationEntry {
    public final String text;
    public final int pageIndex;

    public NavigationEntry(String text, int pageIndex) {
        this.text = text;
        this.pageIndex = pageIndex;
    }
}
