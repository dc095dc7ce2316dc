package jp.welvimex.android.mars.core;

/** The part of slot 1 a page of the spread takes: none, left half, whole, right half. */
public enum PageSpread {
    PAGE_SPREAD_ANY,
    PAGE_SPREAD_LEFT,
    PAGE_SPREAD_CENTER,
    PAGE_SPREAD_RIGHT
}
