/*
 * Checks where a DualLayerView selection handle sits under its anchor, and which arguments a
 * navigation-target SelectionHandle accepts for its kind.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reader.page.DualLayerView;
import app.reader.page.SelectionAnchor;

/** Text-selection handles sit under their anchor; navigation targets take only the argument of their kind. */
@RunWith(RobolectricTestRunner.class)
public class SelectionHandleTest {

    @Test
    public void handleIsCentredUnderTheLeftEdgeOfItsAnchor() {
        DualLayerView view = new DualLayerView(RuntimeEnvironment.getApplication());
        SelectionHandle start = new SelectionHandle(view, 1);
        Drawable image = (Drawable) start.startDrawable;
        int w = image.getIntrinsicWidth();
        int h = image.getIntrinsicHeight();

        // The anchor spans x 100 to 140 and y 20 to 50. The handle keeps its drawable's intrinsic
        // size, puts its top at the anchor's bottom of 50 and centres itself on the left edge at
        // 100.
        Rect bounds = start.computeBounds(new SelectionAnchor(new RectF(100f, 20f, 140f, 50f)));

        assertEquals(new Rect(100 - w / 2, 50, 100 - w / 2 + w, 50 + h), bounds);
    }

    @Test
    public void navigationTargetChecksTheArgumentOfItsKind() {
        // Kind 2 stores its string in target. Kind 2 without the string, kind 6 with nothing, and
        // kind 1 given a string all throw IllegalArgumentException.
        SelectionHandle cfi = new SelectionHandle(2, "epubcfi(/6/4!/4/2)", null, null);
        assertEquals("epubcfi(/6/4!/4/2)", cfi.target);
        assertThrows(IllegalArgumentException.class, () -> new SelectionHandle(2, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> new SelectionHandle(6, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> new SelectionHandle(1, "x", null, null));
    }
}
