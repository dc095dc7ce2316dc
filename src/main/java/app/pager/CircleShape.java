/*
 * Immutable circle used for hit-testing. getBounds returns the square enclosing the circle, and
 * contains tests a point against it with the boundary counted as inside.
 */
package app.pager;

import android.graphics.PointF;
import android.graphics.RectF;

public final class CircleShape implements Shape {
    public final float centerX;
    public final float centerY;
    public final float radius;

    public CircleShape(float f, float f2, float f3) {
        this.centerX = f;
        this.centerY = f2;
        this.radius = f3;
    }

    @Override
    public final RectF getBounds() {
        float f = this.centerX;
        float f2 = this.radius;
        float f3 = this.centerY;
        return new RectF(f - f2, f3 - f2, f + f2, f3 + f2);
    }

    @Override
    public final boolean contains(PointF pointF) {
        float dx = pointF.x - this.centerX;
        float dy = pointF.y - this.centerY;
        float radius = this.radius;
        // Squared distance is compared with squared radius, so no square root is needed. For
        // centre (0,0), radius 5 and point (3,4), 25 <= 25 gives true.
        return dy * dy + dx * dx <= radius * radius;
    }
}
