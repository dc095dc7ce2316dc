/*
 * Builds the reader's page model from a `BookContainer`: one URL per manifest page, one `PageTile`
 * per page and a table-of-contents list. Each `PageTile` carries the page's link annotations and
 * its arrangement character. In mode 1, pages whose spine item is not linear are left out of
 * `items`, and an empty result throws `ResourceException` 1007. `getItems` groups the kept tiles
 * into spreads by each tile's arrangement character and the reading direction. It then returns the
 * slice between `firstIndex` and `secondIndex`.
 */
package app.reader;

import android.net.Uri;

import app.epub.EpubCfiMatcher;
import app.error.ResourceException;
import imagesource.ImagePathSource;
import options.ReaderOptions;
import app.reader.page.AnnotationList;
import app.reader.page.MultiCallbackAdapter;
import app.pager.AbstractPdfSource;
import app.pager.PageItemSource;
import app.pager.ShapeCollection;
import app.pager.SizeSpec;
import app.pager.StringSource;
import epub.ResourceItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PageList extends PageItemSource {
    public final AbstractPdfSource decoder;
    public final BookContainer source;
    public final ReaderOptions options;
    public final MultiCallbackAdapter salt;
    /**
     * True for any direction other than "ltr", including the default "rtl".
     */
    public final boolean rightToLeft;
    public final String prefix;
    public final String extension;
    /**
     * Indexed by manifest page number and covers every page, including pages left out of `items`.
     */
    public final ArrayList pageUrls; // of String
    /**
     * `PageRenderer` looks up each page's tile salt here by page URL and throws when none is
     * stored.
     */
    public final HashMap tileCache; // of String
    public final HashMap tileMap;
    /**
     * `BookProvider.getCachedSize` looks tiles up here by string key.
     */
    public final HashMap pageItems; // of String, PageTile
    /**
     * Holds the table-of-contents entries.
     */
    public final ArrayList pageLinks; // of ResourceItem
    public final ArrayList items; // of PageTile

    public PageList(AbstractPdfSource decoder, String rootPath, BookContainer source, ReaderOptions options) throws ResourceException {
        this.decoder = decoder;
        this.source = source;
        this.options = options;
        this.items = new ArrayList();
        this.prefix = rootPath + "/" + source.metadata.s3Key;
        BookManifest metadata = source.metadata;
        // For example, an `image_extension` of "png" gives ".png", and a null extension gives
        // ".jpg".
        this.extension = "." + (metadata.imageExtension != null ? metadata.imageExtension : "jpg");
        String pageSalt = metadata.pageSalt;
        this.salt = pageSalt != null ? new MultiCallbackAdapter(pageSalt) : null;
        int pageCount = metadata.pageCount;
        int size = metadata.navigations.size();
        this.pageUrls = new ArrayList(pageCount);
        this.tileCache = new HashMap(pageCount);
        this.tileMap = new HashMap(pageCount);
        this.pageItems = new HashMap(pageCount);
        this.pageLinks = new ArrayList(size);
        this.rightToLeft = !"ltr".equals(metadata.direction);
        String title = metadata.title;
        if (title != null) {
            this.name = title;
        }
        String author = metadata.author;
        if (author != null) {
            this.description = author;
        }
        for (int i2 = 0; i2 < metadata.pageCount; i2++) {
            String pageUrl;
            if (metadata.version > 1) {
                List list = metadata.spine;
                if (list == null) {
                    throw new IllegalStateException();
                }
                pageUrl = ((SpineItem) list.get(i2)).path;
            } else {
                // Version 1 has no spine, so URLs are built from one-based page numbers. For
                // example, page index 0 with prefix "root/key" becomes "root/key1.jpg".
                pageUrl = this.prefix + (i2 + 1) + ".jpg";
            }
            this.pageUrls.add(pageUrl);
        }
        ArrayList urls = this.pageUrls;
        BookContainer container = this.source;
        BookManifest manifest = container.metadata;
        Map linkMap = manifest.links;
        String pageArrangement = manifest.pageArrangement;
        String contentType = manifest.contentType;
        // A null content type (every version 1 manifest) or "fxl-epub" counts as fixed layout.
        // Fixed layout selects an `EpubCfiMatcher` source instead of an image path source.
        boolean fixedLayout = contentType == null || "fxl-epub".equals(contentType);
        int count = container.metadata.pageCount;
        for (int i4 = 0; i4 < count; i4++) {
            String pageUrl = (String) urls.get(i4);
            // Link lists are keyed by the zero-based page index as a string, matching the keys
            // `BookManifest` stored.
            List pageLinkList = (List) linkMap.get(String.valueOf(i4));
            AnnotationList annotations = null;
            if (pageLinkList != null && !pageLinkList.isEmpty()) {
                annotations = new AnnotationList(1);
                Iterator it = pageLinkList.iterator();
                while (it.hasNext()) {
                    PageLink pageLink = (PageLink) it.next();
                    // Only rectangle links with a target below the page count are used. For
                    // example, target 5 in a 3-page book is skipped. A negative target falls back
                    // to the external URL, and the link is dropped if that is null too.
                    if (pageLink.targetIndex < urls.size() && "rectangle".equals(pageLink.shape)) {
                        ShapeCollection shape;
                        int targetIndex = pageLink.targetIndex;
                        if (targetIndex >= 0) {
                            shape = new ShapeCollection(null, (String) urls.get(targetIndex));
                        } else {
                            String externalUrl = pageLink.externalUrl;
                            if (externalUrl == null) {
                                continue;
                            }
                            shape = new ShapeCollection(Uri.parse(externalUrl), null);
                        }
                        // If `addRect` throws `IllegalArgumentException`, only that link is
                        // dropped.
                        try {
                            shape.addRect(pageLink.x, pageLink.y, pageLink.width, pageLink.height);
                            annotations.items.add(shape);
                        } catch (IllegalArgumentException unused) {
                        }
                    }
                }
            }
            // This is always in range because `BookManifest` ensures that `pageArrangement` is at
            // least `pageCount` long.
            char charAt = pageArrangement.charAt(i4);
            StringSource pageSource = fixedLayout ? new EpubCfiMatcher(i4) : new ImagePathSource(pageUrl);
            PageTile pageTile = new PageTile(this, i4, pageUrl, pageSource, annotations, charAt);
            BookManifest current = this.source.metadata;
            SpineItem spineItem;
            if (current.version > 1) {
                List spine = current.spine;
                if (spine == null) {
                    throw new IllegalStateException();
                }
                spineItem = (SpineItem) spine.get(i4);
            } else {
                spineItem = null;
            }
            // Only mode 1 filters, and only when a spine item exists and is non-linear. The tile
            // keeps its manifest index, so positions in `items` can differ from page numbers.
            if (1 != this.options.mode || spineItem == null || spineItem.linear) {
                this.items.add(pageTile);
            }
        }
        if (this.items.isEmpty()) {
            throw new ResourceException(1007, null);
        }
        ArrayList pageUrls = this.pageUrls;
        for (Object entry : this.source.metadata.navigations) {
            NavItem next = (NavItem) entry;
            int i6 = next.pageIndex;
            // Entries pointing past the last page are skipped. A negative index keeps the entry
            // with a null URI.
            if (i6 < pageUrls.size()) {
                this.pageLinks.add(new ResourceItem(next.text, i6 >= 0 ? URI.create((String) pageUrls.get(i6)) : null, next.nestLevel, null));
            }
        }
    }

    /**
     * Walks the tiles once while holding a pending spread: `pageTile` is the left slot and
     * `pageTile2` is the right slot. When a spread is flushed, the running index `i2` is passed to
     * `addPageItems` and replaced by its return value. Arrangement 'c' flushes the pending spread
     * and adds a single `SizeSpec`. 'l' and 'r' put the tile in that side's slot, flushing first
     * where needed. Any other character fills the next free slot in reading order and flushes when
     * both slots are full.
     */
    @Override
    public final List getItems() {
        int i;
        ArrayList result = new ArrayList();
        ArrayList tiles = this.items;
        Iterator it = tiles.iterator();
        PageTile pageTile = null;
        PageTile pageTile2 = null;
        int i2 = 0;
        while (it.hasNext()) {
            PageTile next = (PageTile) it.next();
            char arrangement = next.arrangement;
            // For example, in left-to-right order, tiles with arrangements "x", "x", "c" give one
            // pair (first left, second right) followed by a single centred item.
            if (arrangement == 'c') {
                i = addPageItems(result, pageTile, pageTile2, i2);
                result.add(new SizeSpec(next, 1, i, 1, 1));
                i2 = i + 1;
                pageTile2 = null;
                pageTile = null;
            } else {
                boolean reversed = this.rightToLeft;
                if (arrangement != 'l') {
                    if (arrangement != 'r') {
                        // In right-to-left order the right slot fills first. When a tile arrives
                        // while the left slot is already taken, the full spread is flushed and the
                        // tile starts a new spread on the right.
                        if (reversed) {
                            if (pageTile != null) {
                                i2 = addPageItems(result, pageTile, pageTile2, i2);
                                pageTile = null;
                                pageTile2 = next;
                            } else if (pageTile2 == null) {
                                pageTile2 = next;
                            } else {
                                pageTile = next;
                            }
                        } else if (pageTile2 != null) {
                            i2 = addPageItems(result, pageTile, pageTile2, i2);
                            pageTile2 = null;
                            pageTile = next;
                        } else if (pageTile != null) {
                            pageTile2 = next;
                        } else {
                            pageTile = next;
                        }
                    } else if (reversed) {
                        i2 = addPageItems(result, pageTile, pageTile2, i2);
                        pageTile2 = next;
                        pageTile = null;
                    } else {
                        if (pageTile2 != null) {
                            i2 = addPageItems(result, pageTile, pageTile2, i2);
                            pageTile = null;
                            pageTile2 = null;
                        }
                        i2 = addPageItems(result, pageTile, next, i2);
                        pageTile = null;
                    }
                } else if (reversed) {
                    if (pageTile != null) {
                        i2 = addPageItems(result, pageTile, pageTile2, i2);
                        pageTile = null;
                        pageTile2 = null;
                    }
                    i2 = addPageItems(result, next, pageTile2, i2);
                    pageTile2 = null;
                } else {
                    i2 = addPageItems(result, pageTile, pageTile2, i2);
                    pageTile = next;
                    pageTile2 = null;
                }
            }
        }
        // Flushes whatever spread is still pending after the last tile.
        addPageItems(result, pageTile, pageTile2, i2);
        // A bound of -1 means no limit, so the start becomes 0 and the end becomes
        // `getPageCount()`.
        int i3 = this.firstIndex;
        if (i3 == -1) {
            i3 = 0;
        }
        int i4 = this.secondIndex;
        if (i4 == -1) {
            i4 = getPageCount();
        }
        return result.subList(i3, i4);
    }

    @Override
    public final AbstractPdfSource getRenderer() {
        return this.decoder;
    }

    @Override
    public final int getPageCount() {
        // Counts the tiles after mode 1 filtering, not the manifest's `page_count`.
        return this.items.size();
    }

    @Override
    public final boolean isReversed() {
        return this.rightToLeft;
    }
}
