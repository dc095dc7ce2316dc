/*
 * Contract for hit-test shapes: point containment plus an axis-aligned bounding box.
 */
package app.pager;

import android.graphics.PointF;
import android.graphics.RectF;

public interface Shape {
    boolean contains(PointF pointF);

    RectF getBounds();
}
