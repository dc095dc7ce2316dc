/*
 * Group of hit-test shapes identified by a URI, a name, or both. Each add method parses its string
 * attributes, multiplies them by a positive scale, validates them and appends a RectShape,
 * CircleShape or PolygonShape. getBounds returns the union of all the shapes' bounds.
 */
package app.pager;

import android.graphics.RectF;
import android.net.Uri;

import java.util.ArrayList;

public final class ShapeCollection {
    public final String name;
    public final ArrayList<Shape> shapes;
    public final Uri uri;

    public ShapeCollection(Uri uri, String str) {
        // One of uri and name may be null, but not both.
        if (str == null && uri == null) {
            throw new IllegalArgumentException();
        }
        this.name = str;
        this.uri = uri;
        this.shapes = new ArrayList<>();
    }

    /**
     * A missing x or y defaults to 0, while width and height are required. Text that is not a
     * number throws NumberFormatException. For example, "10", "20", "30", "40" with scale 2 gives
     * a rectangle at (20,40) of size 60×80.
     */
    public final void addRectFromStrings(String str, String str2, String str3, String str4, float f) {
        if (str3 == null || str4 == null) {
            throw new IllegalArgumentException("width=" + str3 + ", height=" + str4);
        }
        if (f <= 0.0f) {
            throw new IllegalArgumentException("scale=" + f);
        }
        addRect((str == null ? 0.0f : Float.parseFloat(str)) * f, (str2 == null ? 0.0f : Float.parseFloat(str2)) * f, Float.parseFloat(str3) * f, Float.parseFloat(str4) * f);
    }

    public final void addRect(float f, float f2, float f3, float f4) {
        // The size is checked after scaling, and this overload applies no scale itself.
        if (f3 <= 0.0f || f4 <= 0.0f) {
            throw new IllegalArgumentException("width=" + f3 + ", height=" + f4);
        }
        RectShape rectShape = new RectShape(f, f2, f3, f4);
        this.shapes.add(rectShape);
    }

    public final void addCircle(String str, String str2, String str3, float f) {
        if (str3 == null) {
            throw new IllegalArgumentException("r=null");
        }
        if (f <= 0.0f) {
            throw new IllegalArgumentException("scale=" + f);
        }
        float parseFloat = (str == null ? 0.0f : Float.parseFloat(str)) * f;
        float parseFloat2 = (str2 == null ? 0.0f : Float.parseFloat(str2)) * f;
        float parseFloat3 = Float.parseFloat(str3) * f;
        // The scale is already known to be positive, so a radius string such as "-3" or "0" is
        // what causes the rejection here.
        if (parseFloat3 <= 0.0f) {
            throw new IllegalArgumentException("r=" + parseFloat3);
        }
        CircleShape circleShape = new CircleShape(parseFloat, parseFloat2, parseFloat3);
        this.shapes.add(circleShape);
    }

    public final void addPolygon(float f, String str) {
        if (str == null) {
            throw new IllegalArgumentException("points=null");
        }
        if (f <= 0.0f) {
            throw new IllegalArgumentException("scale=" + f);
        }
        ArrayList arrayList = new ArrayList();
        // Tabs, newlines, carriage returns, commas and spaces all separate numbers. Consecutive
        // separators leave empty tokens, which are skipped, so "0,0  10,0 10,10" yields six
        // numbers. PolygonShape then checks the count.
        for (String str2 : str.split("[\t\n\r, ]")) {
            if (!str2.isEmpty()) {
                arrayList.add(Float.valueOf(Float.parseFloat(str2) * f));
            }
        }
        PolygonShape polygonShape = new PolygonShape(arrayList);
        this.shapes.add(polygonShape);
    }

    public final RectF getBounds() {
        // An empty collection has no bounds and returns null.
        if (this.shapes.isEmpty()) {
            return null;
        }
        RectF bounds = this.shapes.get(0).getBounds();
        float f = bounds.left;
        float f2 = bounds.top;
        float f3 = bounds.right;
        float f4 = bounds.bottom;
        int size = this.shapes.size();
        for (int i = 1; i < size; i++) {
            RectF bounds2 = this.shapes.get(i).getBounds();
            float f5 = bounds2.left;
            if (f > f5) {
                f = f5;
            }
            float f6 = bounds2.right;
            if (f3 < f6) {
                f3 = f6;
            }
            float f7 = bounds2.top;
            if (f2 > f7) {
                f2 = f7;
            }
            float f8 = bounds2.bottom;
            if (f4 < f8) {
                f4 = f8;
            }
        }
        return new RectF(f, f2, f3, f4);
    }
}
