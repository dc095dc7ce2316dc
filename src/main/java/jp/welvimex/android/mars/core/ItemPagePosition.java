package jp.welvimex.android.mars.core;

/** A position given as an item index and a page in that item. */
public final class ItemPagePosition {
    public final int item;
    public final int page;

    public ItemPagePosition(int item, int page) {
        this.item = item;
        this.page = page;
    }
}
