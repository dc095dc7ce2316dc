/*
 * Holds the resources for one book: the parsed container, a disk cache, a copy of the reader
 * options and a page decoder chosen from the manifest. `create` builds the `PageList` and keeps it
 * in `pageList`. `getCachedSize` and `PageRenderer` read that field and fail if `create` has not
 * run yet. `getContent` wraps the same list lazily, and `close` empties the decoder's memory cache
 * and then closes the disk cache.
 */
package app.reader;

import cache.CacheDelegate;
import app.error.ResourceException;
import options.ReaderOptions;
import app.pager.AbstractPdfSource;
import app.pager.PageItemSource;
import epub.ConcreteLazyHolder;
import epub.EpubResourceSource;
import epub.PublicationInfo;
import tiles.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookProvider extends ConcreteLazyHolder {
    /**
     * Set once per process from the maximum heap size. For example, a maximum heap of 200000000
     * bytes is below 201326592 but at least 125829120, which gives 35840.
     */
    public static int CACHE_SIZE;
    public final String bookId;
    public final BookContainer container;
    public final ReaderOptions cacheOptions;
    public final AbstractPdfSource decoder;
    public final DiskCache diskCache;
    public PageList pageList;
    public LayoutDirectionConfig cachedPages;

    static {
        long maxMemory = Runtime.getRuntime().maxMemory();
        if (maxMemory >= 268435456) {
            CACHE_SIZE = 102400;
        } else if (maxMemory >= 201326592) {
            CACHE_SIZE = 51200;
        } else if (maxMemory >= 125829120) {
            CACHE_SIZE = 35840;
        } else {
            CACHE_SIZE = 20480;
        }
    }

    public BookProvider(String bookId, String containerData, String cachePath, CacheDelegate cacheDelegate, ReaderOptions options) throws IOException {
        this.bookId = bookId;
        try {
            this.container = new BookContainer(containerData);
        } catch (ResourceException e) {
            // The constructor declares only `IOException`, so a container parse failure is
            // wrapped.
            throw new IOException(e);
        }
        this.diskCache = new DiskCache(new File(cachePath), options, cacheDelegate);
        // Only `settings` and `mode` are copied. A mode of 0 is rejected after the disk cache has
        // already been created.
        ReaderOptions optionsCopy = new ReaderOptions();
        optionsCopy.settings = options.settings;
        int mode = options.mode;
        if (mode == 0) {
            throw new IllegalArgumentException("mode is null");
        }
        optionsCopy.mode = mode;
        this.cacheOptions = optionsCopy;
        // A nonzero encryption mode or an empty secondary list selects `EpubResourceSource`.
        // Otherwise the tile-reassembling `PageRenderer` is used.
        this.decoder = ((BookManifest) this.container.metadata).crypto.encryptionMode != 0 || ((ArrayList) this.container.secondary).isEmpty() ? new EpubResourceSource(this, 1) : new PageRenderer(this);
        this.decoder.setCacheSize(CACHE_SIZE);
    }

    @Override
    public PageItemSource create() throws ResourceException {
        PageList created = new PageList(this.decoder, this.bookId, this.container, this.cacheOptions);
        // The list is stored before it is returned, because `PageRenderer` and `getCachedSize`
        // look it up through this field.
        this.pageList = created;
        return created;
    }

    @Override
    public final PublicationInfo getContent() {
        // If `getValue` throws `ResourceException`, this returns null and the next call tries
        // again.
        if (this.cachedPages == null) {
            try {
                this.cachedPages = new LayoutDirectionConfig((PageList) getValue());
            } catch (ResourceException unused) {
            }
        }
        return this.cachedPages;
    }

    @Override
    public final void close() {
        // The decoder's memory cache may be null, and then there is nothing to evict.
        if (this.decoder.cache != null) {
            this.decoder.cache.evictAll();
        }
        this.diskCache.close();
    }

    /**
     * Throws `IllegalStateException` before `create` has run. Returns null for an unknown page key
     * or a version 1 manifest. Otherwise it returns the spine item's width and height, found by
     * the tile's page index.
     */
    public static Size getCachedSize(BookProvider bookProvider, String str) {
        SpineItem spineItem;
        PageList pageList = bookProvider.pageList;
        if (pageList == null) {
            throw new IllegalStateException();
        }
        PageTile pageTile = (PageTile) pageList.pageItems.get(str);
        Size size = null;
        if (pageTile != null) {
            BookManifest metadata = pageTile.owner.source.metadata;
            if (metadata.version > 1) {
                List list = metadata.spine;
                if (list == null) {
                    throw new IllegalStateException();
                }
                spineItem = (SpineItem) list.get(pageTile.index);
            } else {
                spineItem = null;
            }
        } else {
            spineItem = null;
        }
        if (spineItem != null) {
            size = new Size(spineItem.width, spineItem.height);
        }
        return size;
    }
}
