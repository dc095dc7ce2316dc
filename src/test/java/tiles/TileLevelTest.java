package tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The grid of one pyramid level: which part of the page each tile draws, and which tiles show. */
@RunWith(RobolectricTestRunner.class)
public class TileLevelTest {

    @Test
    public void cellsCoverThePageAndShrinkWithTheLevel() {
        // A 600x300 page in 256-pixel cells: 3 columns, 2 rows, the last ones cut by the page edge.
        TileLevel fine = new TileLevel("0_p1", new Size(600, 300), 256, 0);
        assertEquals(3, fine.columns);
        assertEquals(2, fine.rows);
        TileKey corner = fine.tiles[1 * 3 + 2];
        assertEquals(new Rect(512, 256, 600, 300), corner.sourceRect);
        assertEquals(new Rect(0, 0, 88, 44), corner.targetRect);
        assertEquals(256, corner.size);

        // One level up each 512-pixel cell is drawn at half size into the same 256 bitmap.
        TileLevel coarse = new TileLevel("0_p1", new Size(600, 300), 256, 1);
        assertEquals(2, coarse.columns);
        assertEquals(1, coarse.rows);
        assertEquals(new Rect(512, 0, 600, 300), coarse.tiles[1].sourceRect);
        assertEquals(new Rect(0, 0, 44, 150), coarse.tiles[1].targetRect);
        assertEquals(0, coarse.loaded[1]);
    }

    @Test
    public void visibilityIsOverlapWithTheSurface() {
        TileLevel level = new TileLevel("0_p1", new Size(600, 300), 256, 0);
        Size surface = new Size(500, 400);
        // At scale 2 from x = -600: column 0 ends at -88, column 1 spans -88..424.
        assertFalse(level.isColumnVisible(0, -600, 0, 2f, surface));
        assertTrue(level.isColumnVisible(1, -600, 0, 2f, surface));
        assertTrue(level.isColumnVisible(2, -600, 0, 2f, surface));
        // Row 1 starts at 512 + 100 - below the 400-pixel surface.
        assertTrue(level.isRowVisible(0, 0, 100, 2f, surface));
        assertFalse(level.isRowVisible(1, 0, 100, 2f, surface));
    }
}
