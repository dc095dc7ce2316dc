package jp.welvimex.android.mars.core;

import java.util.ArrayList;

/** One part of a page-text request: all parts share results, counter and callback. */
public final class PageRef {
    public final String[] results;
    public final int index;
    public final int[] counter;
    public final ArrayList pending;
    public final AccessibilityTextCallback callback;

    public PageRef(String[] results, int index, int[] counter, ArrayList pending, AccessibilityTextCallback callback) {
        this.results = results;
        this.index = index;
        this.counter = counter;
        this.pending = pending;
        this.callback = callback;
    }
}
