package jp.welvimex.android.mars.core;

/** A position given as an item and a ratio (0 to 1) through it. */
public final class ItemRatioPosition {
    public final String item;
    public final float ratio;

    public ItemRatioPosition(String item, float ratio) {
        this.item = item;
        this.ratio = ratio;
    }
}
