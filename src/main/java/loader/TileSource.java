/*
 * Every decode reads through the subclass's openStream, which is opened for that call and closed
 * by try-with-resources. sizeOf reads only the image header. drawRegion takes a region decoder
 * from the shared pool, building it on a miss, and serializes decodes on it because every caller
 * of one path gets the same instance. loadBitmap caches whole images under a key built from the
 * path, the sample size and the config, so different decodes of one image get separate entries.
 */
package loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import app.reader.page.ViewState;
import tiles.Size;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the images a subclass opens by path: their size, a region of one drawn into a tile, or a
 * whole image at a sample size. Region decoders are kept in the CachedLoader of state.payload,
 * whole images in the LruCache of state.extra.
 */
public abstract class TileSource {
    public final ViewState state;

    public TileSource(ViewState state) {
        this.state = state;
    }

    public abstract InputStream openStream(String path) throws IOException;

    public final Size sizeOf(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = openStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // For a stream that is not a decodable image, BitmapFactory reports non-positive bounds,
        // so the failure becomes an IOException rather than a 0 x 0 Size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + path);
        }
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Draws the part source of the image (image pixels) scaled into the rectangle target of tile.
     */
    public final void drawRegion(String path, Rect source, Rect target, Bitmap tile) throws IOException {
        BitmapRegionDecoder decoder = decoderFor(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The largest power of two that does not decode below the target's resolution.
        float ratio = Math.min(source.width() / (float) target.width(), source.height() / (float) target.height());
        // A 1000 x 800 source drawn into a 300 x 300 target gives a ratio of min(3.33, 2.67) =
        // 2.67, so the loop stops at 2, because a sample of 4 would decode only 250 x 200 pixels.
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 <= ratio) {
            options.inSampleSize *= 2;
        }
        Bitmap part;
        // The lock is needed because the pool hands the same cached decoder to every caller that
        // asks for this path.
        synchronized (decoder) {
            part = decoder.decodeRegion(source, options);
        }
        if (part == null) {
            throw new IOException("Cannot decode " + path);
        }
        // The filter flag smooths the scaling into target; the decoded part is recycled right away
        // because only the tile keeps its pixels.
        new Canvas(tile).drawBitmap(part, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        part.recycle();
    }

    public final Bitmap loadBitmap(String path, Bitmap.Config config, int sampleSize) throws IOException {
        LruCache cache = (LruCache) state.extra;
        // For path "a.png", sample size 2 and ARGB_8888 the key is "a.png@2ARGB_8888": the
        // config's name is appended with no separator.
        String key = path + "@" + sampleSize + config;
        // With no cache in state.extra, every call decodes again; a non-Bitmap entry under the key
        // counts as a miss.
        Object cached = cache != null ? cache.get(key) : null;
        if (cached instanceof Bitmap) {
            return (Bitmap) cached;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = openStream(path)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        if (cache != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    public final BitmapRegionDecoder decoderFor(String path) throws IOException {
        CachedLoader<BitmapRegionDecoder> pool = (CachedLoader<BitmapRegionDecoder>) state.payload;
        // The pool itself is the lock, so two threads that miss on the same path build only one
        // decoder; opening the stream while holding it also holds up lookups for other paths.
        synchronized (pool) {
            Object cached = pool.entries.get(path);
            // An entry of another type stored under this path in the shared LruCache counts as a
            // miss and is overwritten by the put below.
            if (pool.valueClass.isInstance(cached)) {
                return (BitmapRegionDecoder) cached;
            }
            BitmapRegionDecoder decoder;
            try (InputStream in = openStream(path)) {
                decoder = BitmapRegionDecoder.newInstance(in, false);
            }
            if (decoder == null) {
                throw new IOException("Cannot decode " + path);
            }
            pool.entries.put(path, decoder);
            return decoder;
        }
    }
}
