/*
 * Immutable search outcome: a result type code and a page, -1 when there is none.
 */
package app.reader.page;

public final class SearchEvent {
    public final int type;
    public final int page;

    public SearchEvent(int type, int page) {
        this.type = type;
        this.page = page;
    }
}
