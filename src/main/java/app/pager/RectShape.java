/*
 * Axis-aligned rectangle given by left, top, width and height. Its bounds run to left + width and
 * top + height, and contains includes all four edges.
 */
package app.pager;

import android.graphics.PointF;
import android.graphics.RectF;

public final class RectShape implements Shape {
    public final float height;
    public final float left;
    public final float top;
    public final float width;

    public RectShape(float f, float f2, float f3, float f4) {
        this.left = f;
        this.top = f2;
        this.width = f3;
        this.height = f4;
    }

    @Override
    public final RectF getBounds() {
        float f = this.width;
        float f2 = this.left;
        float f3 = this.height;
        float f4 = this.top;
        return new RectF(f2, f4, f + f2, f3 + f4);
    }

    @Override
    public final boolean contains(PointF pointF) {
        float f = pointF.x;
        float f2 = this.left;
        if (f >= f2) {
            float f3 = pointF.y;
            float f4 = this.top;
            // With left 10 and width 20, x = 30 is inside and x = 30.01 is outside.
            if (f3 >= f4 && f <= f2 + this.width && f3 <= f4 + this.height) {
                return true;
            }
        }
        return false;
    }
}
