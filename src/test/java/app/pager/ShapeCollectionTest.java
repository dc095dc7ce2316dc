/*
 * Builds ShapeCollection link areas from image-map style strings and hit tests them through the
 * shapes list. The tests cover scaling, mixed separators, concave polygons, bounds and rejected
 * input.
 */
package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Link areas of a page, as image maps and book manifests give them, and the hit test on them. */
@RunWith(RobolectricTestRunner.class)
public class ShapeCollectionTest {

    /**
     * True when any shape of the link contains the point.
     */
    private static boolean hits(ShapeCollection link, float x, float y) {
        for (Shape shape : link.shapes) {
            if (shape.contains(new PointF(x, y))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void imageMapAreasAreScaledAndHitTested() {
        ShapeCollection link = new ShapeCollection(null, "p2.xhtml");
        // x and y may be missing (0); every value is multiplied by the page scale.
        link.addRectFromStrings(null, "10", "20", "30", 2f);
        link.addCircle("100", "100", "10", 1f);
        // Spaces, commas, tabs and newlines all separate polygon coordinates.
        link.addPolygon(1f, "200,200  260,200,\t260,260\n200 260");

        assertTrue(hits(link, 0, 20));       // rect 0,20 .. 40,80, edges included
        assertTrue(hits(link, 40, 80));
        assertFalse(hits(link, 41, 50));
        assertTrue(hits(link, 107, 107));    // 7² + 7² < 10²
        assertFalse(hits(link, 108, 108));
        assertTrue(hits(link, 230, 220));
        assertTrue(hits(link, 230, 230));    // the test ray passes the corner 260,260
        assertFalse(hits(link, 270, 230));
        // The union of the rect from 0,20 to 40,80, the circle spanning 90 to 110, and the polygon
        // spanning 200 to 260.
        assertEquals(new RectF(0, 20, 260, 260), link.getBounds());
    }

    @Test
    public void concavePolygonFollowsTheEvenOddRule() {
        ShapeCollection link = new ShapeCollection(Uri.parse("https://example.com/"), null);
        // A U shape: the notch between its arms is outside.
        link.addPolygon(1f, "0,0 30,0 30,30 20,30 20,10 10,10 10,30 0,30");
        assertTrue(hits(link, 5, 20));
        assertTrue(hits(link, 25, 20));
        // x 15 lies in the notch between x 10 and 20, which reaches down to y 10, so y 20 is
        // outside while y 3 falls in the base.
        assertFalse(hits(link, 15, 20));
        assertTrue(hits(link, 15, 3));
    }

    @Test
    public void invalidAreasAreRejected() {
        ShapeCollection link = new ShapeCollection(null, "p1.xhtml");
        assertNull(link.getBounds());
        assertThrows(() -> new ShapeCollection(null, null));
        // A zero width, a missing width, a negative radius, an odd count of polygon coordinates
        // and a zero scale are each expected to throw.
        assertThrows(() -> link.addRectFromStrings("0", "0", "0", "10", 1f));
        assertThrows(() -> link.addRectFromStrings("0", "0", null, "10", 1f));
        assertThrows(() -> link.addCircle("5", "5", "-1", 1f));
        assertThrows(() -> link.addPolygon(1f, "0,0 10,0 10"));
        assertThrows(() -> link.addPolygon(0f, "0,0 10,0 10,10"));
        // None of the failed calls added a shape.
        assertTrue(link.shapes.isEmpty());
    }

    /**
     * Local helper that passes only when the action throws IllegalArgumentException.
     */
    private static void assertThrows(Runnable action) {
        try {
            action.run();
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("no IllegalArgumentException");
    }
}
