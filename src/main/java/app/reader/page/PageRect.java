/*
 * Pairs a page number with a float rectangle; both fields are final.
 */
package app.reader.page;

import android.graphics.RectF;

public final class PageRect {
    public final int page;
    public final RectF bounds;

    public PageRect(int page, RectF bounds) {
        this.page = page;
        this.bounds = bounds;
    }
}
