/*
 * Checks how BitmapAtlas lays equal frames out in square cells of a 256 px wide bitmap, and that
 * it refuses frames that are too large.
 */
package app.pager;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The atlas the loading indicator's frames are packed into. */
@RunWith(RobolectricTestRunner.class)
public class BitmapAtlasTest {

    /**
     * Blank ARGB frames of one size; only their dimensions matter to the layout.
     */
    private static Bitmap[] frames(int count, int width, int height) {
        Bitmap[] bitmaps = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmaps;
    }

    @Test
    public void framesArePackedRowByRowInCellsOfTheRoundedUpSize() {
        // Three frames of 100x80: cells of 128, a 2x2 atlas.
        BitmapAtlas small = new BitmapAtlas(frames(3, 100, 80));
        // Cells of 128 give two per row, so frame 2 starts the second row at y 128; each cell rect
        // keeps the frame's own 100x80 size.
        assertEquals(256, ((Bitmap) small.receiver).getWidth());
        assertEquals(new Rect(0, 0, 100, 80), small.cells[0]);
        assertEquals(new Rect(128, 0, 228, 80), small.cells[1]);
        assertEquals(new Rect(0, 128, 100, 208), small.cells[2]);

        // Six frames of 40x40: cells of 64, a 4x4 atlas.
        BitmapAtlas large = new BitmapAtlas(frames(6, 40, 40));
        assertEquals(256, ((Bitmap) large.receiver).getWidth());
        // Cells of 64 give four per row, so frame 3 ends the first row at x 192 and frame 4 opens
        // the second row at y 64.
        assertEquals(new Rect(192, 0, 232, 40), large.cells[3]);
        assertEquals(new Rect(0, 64, 40, 104), large.cells[4]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void framesLargerThan256AreRefused() {
        new BitmapAtlas(frames(1, 300, 10));
    }
}
