/*
 * Draws a 400x200 PNG whose left half is red and right half blue, and hands it to a TileSource
 * whose openStream is overridden to count opens. The test checks the reported size and that image
 * regions are drawn scaled into a 100x100 tile. It also checks that further region draws do not
 * reopen the stream, and that a bitmap loaded at sample size 2 comes back half as wide and is the
 * same object on a second load.
 */
package loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.reader.page.ViewState;

/** Image pages: their size, and a region of one drawn into a tile at the tile's scale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileSourceTest {

    /**
     * The blue rectangle starts at width / 2, so for a 400-wide image pixels 200 to 399 are blue.
     * The image is encoded as PNG at quality 100.
     */
    private static byte[] leftRedRightBlue(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, blue);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void regionOfAnImageIsDrawnScaledIntoTheTile() throws Exception {
        byte[] png = leftRedRightBlue(400, 200);
        ViewState state = new ViewState();
        // The empty braces make an anonymous subclass of CachedLoader. The payload and extra
        // fields each get an LRU cache of 10 entries.
        state.payload = new CachedLoader<BitmapRegionDecoder>(new LruCache<String, Object>(10)) { };
        state.extra = new LruCache<String, Object>(10);
        // A one-element array lets the anonymous TileSource count opens while the local variable
        // stays effectively final.
        int[] opened = new int[1];
        TileSource source = new TileSource(state) {
            @Override
            public InputStream openStream(String path) {
                opened[0]++;
                return new ByteArrayInputStream(png);
            }
        };

        assertEquals(400, source.sizeOf("p.png").width);
        assertEquals(200, source.sizeOf("p.png").height);

        // The right half (200x200 image pixels) into a 100x100 tile: all blue.
        Bitmap tile = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.drawRegion("p.png", new Rect(200, 0, 400, 200), new Rect(0, 0, 100, 100), tile);
        // Pixels 5 and 95 sample near both edges of the tile, so the whole 200-pixel source width
        // must have mapped to blue.
        assertEquals(Color.BLUE, tile.getPixel(5, 50));
        assertEquals(Color.BLUE, tile.getPixel(95, 50));
        // The middle band into the tile: red on the left, blue on the right.
        source.drawRegion("p.png", new Rect(100, 0, 300, 200), new Rect(0, 0, 100, 100), tile);
        // The source span 100..300 is halved onto tile 0..100, so the red/blue border at image x
        // 200 falls at tile x 50. Pixels 10 and 90 lie clear of that border on either side.
        assertEquals(Color.RED, tile.getPixel(10, 50));
        assertEquals(Color.BLUE, tile.getPixel(90, 50));
        // The region decoder is opened once and kept.
        int afterRegions = opened[0];
        source.drawRegion("p.png", new Rect(0, 0, 200, 200), new Rect(0, 0, 100, 100), tile);
        assertEquals(afterRegions, opened[0]);

        // Sample size 2 halves each side, so 400 becomes 200 wide. The following assertSame
        // expects the identical object back from the second call with the same path, config and
        // sample size.
        Bitmap half = source.loadBitmap("p.png", Bitmap.Config.ARGB_8888, 2);
        assertEquals(200, half.getWidth());
        assertSame(half, source.loadBitmap("p.png", Bitmap.Config.ARGB_8888, 2));
    }
}
