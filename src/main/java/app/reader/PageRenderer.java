/*
 * Decodes page images from the book's disk cache and reassembles them, because each stored image
 * has its 96x128 tiles in shuffled order. `drawTile` decodes the requested region using
 * sample-size and bitmap-reuse options and retries at `RGB_565` if memory runs out.
 * `drawShuffledTiles` then swaps the tiles back using an order seeded from the page's salt in
 * `PageList.tileCache`. Decoding runs under the class-wide `LOCK`, so only one decode at a time
 * uses the shared `reuseBitmap`. When a page is not yet in the disk cache, `openStream` queues a
 * fetch and the current request fails with `IOException`.
 */
package app.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseIntArray;

import app.bridge.PluginHandler;
import app.dialog.MessagingUtils;
import errors.PageDecodeException;
import errors.PageReadException;
import app.pager.AbstractPdfSource;
import render.RenderRequest;
import tiles.Size;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class PageRenderer extends AbstractPdfSource {
    public static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();
    /**
     * This lock is static, so decoding is serialised across all instances, not just within one
     * book.
     */
    public static final Object LOCK = new Object();
    public final Paint paint = new Paint();
    public final Rect tileRect = new Rect();
    /**
     * Scratch space holding one full-size tile while two tiles swap places.
     */
    public final Bitmap tileBitmap;
    public final SparseIntArray shuffleMap;
    public final BookProvider provider;
    /**
     * The last decoded bitmap, offered as `inBitmap` to the next decode. It is read and written
     * only under `LOCK`.
     */
    public Bitmap reuseBitmap;

    public PageRenderer(BookProvider provider) {
        this.tileBitmap = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
        this.shuffleMap = new SparseIntArray();
        this.provider = provider;
    }

    @Override
    public final int getCacheSize() {
        return MAX_MEMORY >= 125829120 ? 4 : 3;
    }

    @Override
    public final void close() {
    }

    // The source's methods declare no checked exception; the load errors leave unchanged.
    @Override
    public final void drawTile(String str, Rect rect, Rect rect2, Bitmap bitmap, RenderRequest request) {
        try {
            decodeTile(str, rect, rect2, bitmap);
        } catch (PageDecodeException e) {
            throw sneakyThrow(e);
        }
    }

    private void decodeTile(String str, Rect rect, Rect rect2, Bitmap bitmap) throws PageDecodeException {
        synchronized (LOCK) {
            // The first attempt uses `ARGB_8888`, and after an `OutOfMemoryError` it retries at
            // half the bytes per pixel. A second failure throws `PageDecodeException` code 1 with
            // the first error as its cause.
            BitmapFactory.Options createOptions = createOptions(Bitmap.Config.ARGB_8888, rect, rect2, this.reuseBitmap);
            try {
                this.reuseBitmap = decodeBitmap(str, createOptions);
            } catch (OutOfMemoryError e) {
                createOptions = createOptions(Bitmap.Config.RGB_565, rect, rect2, this.reuseBitmap);
                try {
                    this.reuseBitmap = decodeBitmap(str, createOptions);
                } catch (OutOfMemoryError unused) {
                    throw new PageDecodeException(1, str, e);
                }
            }
            PageList pageList = this.provider.pageList;
            if (pageList == null) {
                throw new IllegalStateException();
            }
            String tileSalt = (String) pageList.tileCache.get(str);
            if (tileSalt == null) {
                throw new IllegalStateException();
            }
            Canvas canvas = new Canvas(bitmap);
            // This is the decoded size of the requested region. For example, a 960x1280 region at
            // sample size 2 gives 480x640.
            this.tileRect.set(0, 0, rect.width() / createOptions.inSampleSize, rect.height() / createOptions.inSampleSize);
            drawShuffledTiles(canvas, this.reuseBitmap, this.tileRect, rect2, tileSalt, createOptions.inSampleSize);
        }
    }

    @Override
    public final Size getPageSize(String str) {
        try {
            return readPageSize(str);
        } catch (PageDecodeException | PageReadException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private Size readPageSize(String str) throws PageDecodeException, PageReadException {
        // Spine dimensions avoid opening the file. Otherwise a bounds-only decode is used: a null
        // MIME type throws 1500, and an I/O failure throws `PageReadException` 1501.
        Size cachedSize = BookProvider.getCachedSize(this.provider, str);
        if (cachedSize != null) {
            return cachedSize;
        }
        InputStream openStream = null;
        try {
            openStream = openStream(str);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(openStream, null, options);
            if (options.outMimeType != null) {
                return new Size(options.outWidth, options.outHeight);
            }
            throw new PageDecodeException(1500, str, null);
        } catch (IOException e) {
            throw new PageReadException(1501, str, e);
        } finally {
            MessagingUtils.closeQuietly(openStream);
        }
    }

    @Override
    public final int getTileCount() {
        return 0;
    }

    /**
     * Throws 1500 when the stream cannot be decoded and 1501 when it cannot be opened or read. The
     * stream is closed on every path.
     */
    public final Bitmap decodeBitmap(String str, BitmapFactory.Options options) throws PageDecodeException {
        InputStream inputStream = null;
        try {
            inputStream = openStream(str);
            Bitmap decodeStream = BitmapFactory.decodeStream(inputStream, null, options);
            if (decodeStream == null) {
                throw new PageDecodeException(1500, str, null);
            }
            return decodeStream;
        } catch (IOException e) {
            throw new PageDecodeException(1501, str, e);
        } finally {
            MessagingUtils.closeQuietly(inputStream);
        }
    }

    public static BitmapFactory.Options createOptions(Bitmap.Config config, Rect rect, Rect rect2, Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.outWidth = rect.width();
        options.outHeight = rect.height();
        options.inSampleSize = MessagingUtils.sampleSizeOf(rect, rect2);
        // The sample size is capped at 32, so a very small target still decodes at least 1/32 of
        // the source's width and height.
        if (options.inSampleSize > 32) {
            options.inSampleSize = 32;
        }
        options.inMutable = true;
        if (bitmap != null) {
            // The old bitmap is reused only if its allocation covers the new pixel count at its
            // own bytes per pixel. For example, 480x640 at `ARGB_8888` needs 1228800 bytes. An
            // unrecognised config gives -1, and then there is no reuse.
            int i = (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize);
            Bitmap.Config config2 = bitmap.getConfig();
            int bytesPerPixel = config2 == Bitmap.Config.ARGB_8888 ? 4 : (config2 == Bitmap.Config.RGB_565 || config2 == Bitmap.Config.ARGB_4444) ? 2 : config2 == Bitmap.Config.ALPHA_8 ? 1 : -1;
            if (bytesPerPixel >= 1 && i * bytesPerPixel <= bitmap.getAllocationByteCount()) {
                options.inBitmap = bitmap;
            }
        }
        return options;
    }

    // Puts the scrambled 96x128 tiles back in place, using a tile order seeded from the page salt.
    public final void drawShuffledTiles(Canvas canvas, Bitmap bitmap, Rect rect, Rect rect2, String str, int i) {
        int length;
        int[] order;
        // Tile size shrinks with the sample size. For example, sample 2 gives 48x64 tiles. `width`
        // is the number of tile columns, and `height` holds the total tile count (rows times
        // columns).
        int i2 = 96 / i;
        int i3 = 128 / i;
        int width = bitmap.getWidth() / i2;
        int height = (bitmap.getHeight() / i3) * width;
        synchronized (ShuffleLock.class) {
            // Starts from the identity order and then shuffles it in place.
            order = new int[height];
            for (int i4 = 0; i4 < height; i4++) {
                order[i4] = i4;
            }
            length = str.length();
            int i5 = 0;
            // The seed sums the salt's characters taken in pairs, packing each pair as the first
            // character shifted left 8 bits OR the second. A final odd character is added shifted
            // alone.
            for (int i6 = 0; i6 < length; i6 += 2) {
                int charAt = str.charAt(i6) << 8;
                i5 += i6 + 1 < length ? charAt | str.charAt(i6 + 1) : charAt;
            }
            for (int i7 = 0; i7 < height; i7++) {
                // A linear congruential step modulo 32768 gives a value from 0 to 32767. Dividing
                // by (32767/height)+1 maps it into 0..height-1. For example, with 100 tiles the
                // divisor is 328 and the largest result is 99.
                i5 = (int) (((((long) i5) * 1103515245) + 12345) % 32768);
                int i8 = i5 / ((32767 / height) + 1);
                int i9 = order[i8];
                order[i8] = order[i7];
                order[i7] = i9;
            }
        }
        // Moves the tile that started at each position `i10` to position `order[i10]`, swapping
        // through `tileBitmap`. `shuffleMap` maps an original position to the tile's current
        // position for tiles displaced by earlier swaps, and an entry is deleted once its tile is
        // placed.
        this.shuffleMap.clear();
        Rect rect3 = new Rect(0, 0, i2, i3);
        Canvas canvas2 = new Canvas(this.tileBitmap);
        Canvas canvas3 = new Canvas(bitmap);
        for (int i10 = 0; i10 < height; i10++) {
            int i11 = this.shuffleMap.get(i10, i10);
            this.shuffleMap.delete(i10);
            int i12 = order[i10];
            if (i11 != i12) {
                int indexOfValue = this.shuffleMap.indexOfValue(i12);
                if (indexOfValue >= 0) {
                    SparseIntArray sparseIntArray = this.shuffleMap;
                    sparseIntArray.put(sparseIntArray.keyAt(indexOfValue), i11);
                } else {
                    this.shuffleMap.put(i12, i11);
                }
                // A tile index becomes pixel coordinates through column = index % width and row =
                // index / width. For example, index 23 with 10 columns of 48x64 tiles starts at
                // (144, 128).
                int i13 = (i11 % width) * i2;
                int i14 = (i11 / width) * i3;
                int i15 = (i12 % width) * i2;
                int i16 = (i12 / width) * i3;
                Rect rect4 = new Rect(i13, i14, i13 + i2, i3 + i14);
                Rect rect5 = new Rect(i15, i16, i15 + i2, i3 + i16);
                // The three draws swap two tiles: the `i12` tile goes to scratch, the `i11` tile
                // is copied onto `i12`, and the scratch tile is copied onto `i11`.
                canvas2.drawBitmap(bitmap, rect5, rect3, this.paint);
                canvas3.drawBitmap(bitmap, rect4, rect5, this.paint);
                canvas3.drawBitmap(this.tileBitmap, rect3, rect4, this.paint);
            }
        }
        // Only the requested region of the reordered bitmap is drawn into the caller's target
        // rectangle.
        canvas.drawBitmap(bitmap, rect, rect2, this.paint);
    }

    /**
     * Reads pages only from the disk cache. On a miss it posts a DiskCacheTask to fetch the page
     * and throws IOException at once, so the current draw fails instead of blocking.
     */
    public final InputStream openStream(String str) throws IOException {
        DiskCache diskCache = this.provider.diskCache;
        BufferedInputStream bufferedInputStream = null;
        try {
            PluginHandler pluginHandler = diskCache.pluginHandler;
            // The cache file's name comes from `PluginHandler.md5Hex` of the page URL, inside the
            // handler's primary directory.
            File file = new File((File) pluginHandler.primary, PluginHandler.md5Hex(str));
            if (!file.isFile()) {
                file = null;
            }
            if (file != null) {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            }
        } catch (FileNotFoundException unused) {
        }
        if (bufferedInputStream == null) {
            diskCache.handler.post(new DiskCacheTask(diskCache, str, 2));
            throw new IOException();
        }
        return bufferedInputStream;
    }
}
