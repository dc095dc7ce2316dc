package jp.welvimex.android.mars.core;

/** Where an item position came from: its start page and the engine's label. */
public final class PageLocation {
    public final int pageIndex;
    public final String label;

    public PageLocation(int pageIndex, String label) {
        this.pageIndex = pageIndex;
        this.label = label;
    }
}
