/*
 * Records which page fills a slot, where it is drawn in view pixels, and which share of it is
 * visible.
 */
package jp.welvimex.android.mars.core;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public final class PageStatus {
    @NonNull
    public final RectF drawingArea;

    @NonNull
    public final RectF displayedArea;

    public final int pageIndex;

    public PageStatus(int pageIndex, int viewWidth, int viewHeight, @NonNull RectF drawingArea) {
        this.pageIndex = pageIndex;
        this.drawingArea = drawingArea;

        float w = drawingArea.width();
        float h = drawingArea.height();

        // Offset of the visible part from the page's own top-left corner; a page drawn at left -50
        // becomes visible 50 pixels in.
        float x0 = drawingArea.left < 0.f ? -drawingArea.left : 0.f;
        float y0 = drawingArea.top < 0.f ? -drawingArea.top : 0.f;

        // E.g. drawingArea left -50, right 150 in a 100-wide view: w 200, x0 50, visibleWidth 150,
        // so the result spans 25 to 75 percent. A zero-width area gives NaN or infinite values,
        // since float division does not throw.
        float visibleWidth = w;
        if (drawingArea.right > viewWidth) {
            visibleWidth = w - (drawingArea.right - viewWidth);
        }

        float visibleHeight = h;
        if (drawingArea.bottom > viewHeight) {
            visibleHeight = h - (drawingArea.bottom - viewHeight);
        }

        // Visible part of the page, in percent of the page size
        this.displayedArea =
            new RectF(x0 / w * 100.f, y0 / h * 100.f, visibleWidth / w * 100.f, visibleHeight / h * 100.f);
    }

    @NonNull
    @Override
    public final String toString() {
        return "PageStatus(pageIndex=" + this.pageIndex + ", drawingArea=" + this.drawingArea +
            ", displayedArea=" + this.displayedArea + ")";
    }
}
