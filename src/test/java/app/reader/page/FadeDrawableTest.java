/*
 * Drives FadeDrawable through its timeline on Robolectric's clock, reading the wrapped icon's
 * alpha after each draw. Also checks that PageOverlayView starts the hint only for a page id it
 * has not seen before, and that it centres the hint in the view.
 */
package app.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The page-overflow hint: shown once per page, fading in, holding and fading out. */
@RunWith(RobolectricTestRunner.class)
public class FadeDrawableTest {

    /**
     * A drawable with only an intrinsic size is enough for the fade to set its alpha and for the
     * overlay to centre its bounds.
     */
    private static ShapeDrawable icon(int width, int height) {
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(width);
        shape.setIntrinsicHeight(height);
        return shape;
    }

    @Test
    public void hintFadesInHoldsAndFadesOut() {
        ShapeDrawable icon = icon(40, 20);
        FadeDrawable fade = new FadeDrawable(icon);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Becoming visible with restart set starts the timeline from the current clock time.
        fade.setVisible(true, true);

        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        fade.draw(canvas);
        // 150 ms in, the alpha is expected at 127, about half of 255.
        assertEquals(127, icon.getAlpha());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        fade.draw(canvas);
        assertEquals(255, icon.getAlpha());

        // 3300 ms hold end, 4300 ms fade-out end: 500 ms before the end is half alpha.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3800 - 1150));
        fade.draw(canvas);
        assertEquals(127, icon.getAlpha());

        // Alpha 9 marks the icon: a draw that still set alpha after 4300 ms would overwrite it.
        icon.setAlpha(9);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        fade.draw(canvas);
        assertEquals("nothing is drawn after the fade-out", 9, icon.getAlpha());
    }

    @Test
    public void overlayShowsTheHintOncePerPageCentredInTheView() {
        PageOverlayView overlay = new PageOverlayView(RuntimeEnvironment.getApplication());
        FadeDrawable width = new FadeDrawable(icon(40, 20));
        overlay.firstDrawable = width;
        overlay.secondDrawable = new FadeDrawable(icon(20, 40));
        overlay.viewWidth = 100;
        overlay.viewHeight = 200;

        // What the engines do when page "p1" is wider than the view.
        overlay.shown = false;
        // add reports whether "p1" was new to the set, and that result decides whether drawing is
        // enabled; showFirst selects the 40×20 icon.
        overlay.drawingEnabled = overlay.dirtyDrawables.add("p1");
        overlay.showFirst = true;
        overlay.layoutDrawables();
        assertTrue(overlay.shown);
        // Centred in the 100×200 view: left is (100 − 40) / 2 = 30 and top is (200 − 20) / 2 = 90.
        assertEquals(30, width.getBounds().left);
        assertEquals(90, width.getBounds().top);
        long started = width.startTime;

        // Moves the clock on, so a restarted hint would carry a different startTime than the one
        // saved.
        SystemClock.sleep(10);
        overlay.shown = false;
        overlay.drawingEnabled = overlay.dirtyDrawables.add("p1");
        overlay.layoutDrawables();
        assertFalse("the same page shows no second hint", overlay.shown);
        assertEquals(started, width.startTime);

        // A new page id makes add return true again, so the hint is shown for "p2".
        overlay.drawingEnabled = overlay.dirtyDrawables.add("p2");
        overlay.layoutDrawables();
        assertTrue(overlay.shown);
    }
}
