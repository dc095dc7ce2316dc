package app.pager;

import android.graphics.RectF;

/**
 * The pressed link: the page it lies on and its rectangle in view coordinates.
 */
public final class HighlightTarget {
    public final PageStatus status;
    public final RectF rect;

    public HighlightTarget(PageStatus status, RectF rect) {
        this.status = status;
        this.rect = rect;
    }
}
