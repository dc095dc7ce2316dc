package jp.welvimex.android.mars.core;

/** The two handles of a selection (SelectionTags holding their rects) and its direction. */
public final class PageCallback {
    public final Object start;
    public final Object end;
    public final boolean forward;

    public PageCallback(Object start, Object end, boolean forward) {
        this.start = start;
        this.end = end;
        this.forward = forward;
    }
}
