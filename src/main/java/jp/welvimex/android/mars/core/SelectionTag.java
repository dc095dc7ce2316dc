package jp.welvimex.android.mars.core;

/** A tagged selection value: type 1 none (ViewerCore clears a shown selection on it), 2 a PageCallback; handles carry a Rect. */
public final class SelectionTag {
    public static final SelectionTag NONE = new SelectionTag(1, null);

    public final int type;
    public final Object value;

    public SelectionTag(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
