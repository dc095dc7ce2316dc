/*
 * Polygon hit-test shape built from a flat list of coordinates x0, y0, x1, y1 and so on. The list
 * must hold at least three vertices. contains counts how many edges a segment from the point to
 * FAR_POINT crosses and uses the parity of that count. getBounds takes the minimum and maximum of
 * the vertex coordinates.
 */
package app.pager;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Locale;

public final class PolygonShape implements Shape {

    public final ArrayList<PointF> vertices = new ArrayList<>();
    /**
     * This is the far end of the test segment. The parity count is right only when this point lies
     * outside the polygon.
     */
    public static final PointF FAR_POINT = new PointF(100000.0f, 100000.0f);

    public PolygonShape(ArrayList<Float> arrayList) {
        // Six values make three vertices and are accepted. Four values are rejected as too few,
        // and seven are rejected as odd.
        if (arrayList.size() < 6 || arrayList.size() % 2 == 1) {
            throw new IllegalArgumentException("number of point is invalid(" + arrayList.size() + ")");
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i += 2) {
            Float f = arrayList.get(i);
            Float f2 = arrayList.get(i + 1);
            if (f == null || f2 == null) {
                // The index reported is the list index of the x value, so vertex 2 appears as
                // points[4].
                throw new IllegalArgumentException(String.format(Locale.JAPAN, "points[%d] = (%s, %s)", Integer.valueOf(i), f, f2));
            }
            this.vertices.add(new PointF(f.floatValue(), f2.floatValue()));
        }
    }

    @Override
    public final boolean contains(PointF pointF) {
        ArrayList<PointF> vertices = this.vertices;
        // Starting from the last vertex makes the first edge the one that closes the polygon, from
        // last to first.
        PointF pointF2 = vertices.get(vertices.size() - 1);
        int size = vertices.size();
        // Counts the edges crossed by the segment from the point to FAR_POINT
        int i = 0;
        for (int i2 = 0; i2 < size; i2++) {
            PointF pointF3 = vertices.get(i2);
            float x = pointF2.x;
            float x1 = pointF3.x;
            float dx = x - x1;
            PointF farPoint = PolygonShape.FAR_POINT;
            float farY = farPoint.y;
            float y1 = pointF2.y;
            float y2 = pointF3.y;
            float dy = y1 - y2;
            float farX = farPoint.x;
            // side and side1 place FAR_POINT and the test point relative to the edge's line. side2
            // and side3 place the edge's two endpoints relative to the test segment's line.
            float side = crossSide(x, farX, dy, (farY - y1) * dx);
            float pointY = pointF.y;
            float pointX = pointF.x;
            float side1 = crossSide(x, pointX, dy, dx * (pointY - y1));
            float rayDx = farX - pointX;
            float rayDy = farY - pointY;
            float side2 = crossSide(farX, x, rayDy, (y1 - farY) * rayDx);
            float side3 = crossSide(farX, x1, rayDy, (y2 - farY) * rayDx);
            // The edge line must strictly separate the point from FAR_POINT. A vertex lying
            // exactly on the test segment counts as the non-negative side, so it is crossed once.
            if (side * side1 < 0.0f && (side2 < 0.0f) != (side3 < 0.0f)) {
                i++;
            }
            pointF2 = pointF3;
        }
        // An odd count means inside. A point inside a convex polygon crosses exactly one edge on
        // its way out.
        return i % 2 == 1;
    }

    @Override
    public final RectF getBounds() {
        // The first vertex seeds both the minimum and the maximum, so the else-if branches cannot
        // skip a new extreme.
        float f = this.vertices.get(0).x;
        float f2 = this.vertices.get(0).y;
        int size = this.vertices.size();
        float f3 = f2;
        float f4 = f;
        for (int i = 1; i < size; i++) {
            PointF pointF = this.vertices.get(i);
            if (f < pointF.x) {
                f = pointF.x;
            } else if (f4 > pointF.x) {
                f4 = pointF.x;
            }
            if (f2 < pointF.y) {
                f2 = pointF.y;
            } else if (f3 > pointF.y) {
                f3 = pointF.y;
            }
        }
        return new RectF(f4, f3, f, f2);
    }

    // The side of the line through a point that another point lies on, as a signed product.
    private static float crossSide(float a, float b, float c, float d) {
        return (b - a) * c - d;
    }
}
