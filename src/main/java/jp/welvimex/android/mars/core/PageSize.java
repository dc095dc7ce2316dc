package jp.welvimex.android.mars.core;

/** A page size in pixels; 0 x 0 means unknown. */
public final class PageSize {
    public final int width;
    public final int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
