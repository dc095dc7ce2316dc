/*
 * Captures, for a point (x, y) in view pixels, the navigator's current scale and the pan offsets
 * measured relative to that point. The fitted page size at the current scale sets a centering
 * margin on each axis, which is 0 when the page fills or exceeds the view. Each offset is the
 * current offset minus the point's distance from that margin.
 */
package jp.welvimex.android.mars.core;

import android.graphics.PointF;

public final class PageOffset {
    public final float scale;
    public final float offsetX;
    public final float offsetY;
    public final float originX;
    public final float originY;

    public PageOffset(float x, float y, PageNavigator viewer) {
        this.originX = x;
        this.originY = y;
        this.scale = viewer.getScaleFactor();
        float sf = viewer.getScaleFactor();
        int mode = viewer.getFitMode();
        PageSize base = viewer.computeScaledSize(1.0f);
        int w = (int) (viewer.computeFitWidth(mode, base) * sf);
        int h = (int) (viewer.computeFitHeight(mode, base) * sf);
        // Example: a view 1000 wide with a fitted width of 800 gives a margin of 100; origin x 300
        // and horizontal offset 50 then give offsetX = 50 - (300 - 100) = -150.
        if (w < viewer.viewWidth) {
            x = (viewer.viewWidth - w) / 2.0f;
        } else {
            x = 0.0f;
        }
        if (h < viewer.viewHeight) {
            y = (viewer.viewHeight - h) / 2.0f;
        } else {
            y = 0.0f;
        }
        PointF point = new PointF(x, y);
        float hw = viewer.getHorizontalOffset();
        float vw = viewer.getVerticalOffset();
        point.set(hw - (this.originX - point.x), vw - (this.originY - point.y));
        this.offsetX = point.x;
        this.offsetY = point.y;
    }
}
