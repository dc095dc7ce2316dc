package app.pager;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tiles.Size;

/** The page status the viewer reports: how much of a page is on screen and at what scale. */
@RunWith(RobolectricTestRunner.class)
public class PageStatusTest {

    @Test
    public void displayedAreaIsThePartOfThePageOnTheSurface() {
        // A 1200x1600 page drawn at half size, half of it scrolled off the left and bottom edges.
        PageStatus status = new PageStatus("k", 3, -1, new Size(1080, 1920), new Size(1200, 1600),
                new RectF(-300, 1520, 300, 2320), new ArrayList(), false);
        assertEquals(new RectF(50, 0, 100, 50), status.displayedArea);
        assertEquals(0.5f, status.getScaleRatio(), 0f);

        PageStatus whole = new PageStatus("k", 0, -1, new Size(1080, 1920), new Size(540, 960),
                new RectF(0, 0, 1080, 1920), new ArrayList(), false);
        assertEquals(new RectF(0, 0, 100, 100), whole.displayedArea);
        assertEquals(2f, whole.getScaleRatio(), 0f);
    }
}
