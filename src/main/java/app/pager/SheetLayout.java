/*
 * Lays out a paged or continuously scrolling reader as a ring of nine PageLayout tiles: tiles[4]
 * shows the current sheet and the four tiles on each side show neighbouring sheets. Scroll
 * requests from scrollToPosition, scrollToSheet and finishScroll are clamped against bounds built
 * from the view size, page gap, zoom scale and the fitted page sizes in PageSizeTable. They then
 * go through setScrollAndSheet, which rotates the ring when the sheet changes and calls
 * updateTilePositions, positionTile and bindTileToSheet to bind sheet items to tile slots. Scroll
 * fields and tile offsets change under the static LOCK. In scroll-transition mode the geometry
 * needs the size table's fitComplete flag, which setViewSize and buildSheetItems clear before
 * posting a recomputation task, so isViewReady stays false until it is set again.
 */
package app.pager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.OverScroller;

import app.bridge.PluginHandler;
import app.gallery.AppHelper;
import app.reader.page.AnnotationList;
import app.reader.page.MultiCallbackAdapter;
import config.ExecutorConfig;
import paths.BookPaths;
import tiles.PageTask;
import tiles.ReaderSession;
import tiles.Size;
import tiles.SizeF;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class SheetLayout {
    /**
     * One static monitor shared by every instance; it guards the scroll fields, the tile ring
     * order and the tile offsets while they are changed and laid out.
     */
    public static final Object LOCK = new Object();
    public final PagerView view;
    public final PageItemSource source;
    /**
     * Nine tiles indexed 0..8, with index 4 as the current sheet; setScrollAndSheet rotates this
     * array in place, so a tile's index, not the object, tells which neighbour it shows.
     */
    public final PageLayout[] tiles;
    public final PageSizeTable tileManager;
    public final AppHelper tileGrid;
    public final CopyOnWriteArrayList listeners;
    public final SlideController[] blankPageData;

    /**
     * Sheet items in reading order; in spread mode each item's rows value minus baseIndex is its
     * sheet number, so consecutive items with equal rows share one sheet.
     */
    public List sheetItems;
    /**
     * rows of the first item, subtracted everywhere so that sheet numbers start at 0.
     */
    public int baseIndex;

    /**
     * Absolute scroll position; getScrollXOffset and getScrollYOffset turn it into an offset from
     * the current sheet's origin.
     */
    public float scrollX;
    public float scrollY;
    public int currentPageIndex;
    /**
     * -1 until setCurrentPageIndex first reports a page while the view is ready.
     */
    public int previousPageIndex = -1;
    /**
     * Sheet of the previously reported page; updateTilePositions compares it with the current
     * sheet to detect a one-sheet move back.
     */
    public int previousSheetIndex;
    /**
     * States 0 and 1 count as not ready in isViewReady; finishScroll moves a successful scroll to
     * 2 and then 3.
     */
    public int loadState;
    public Size viewSize;
    public boolean hasPendingLayout;
    public boolean isRightToLeft;
    /**
     * Extra pixels before and after the viewport inside which positionTile still binds outer tiles
     * in scroll-transition mode.
     */
    public int paddingStart;
    public int paddingEnd;

    public SheetLayout(PagerView view, PageItemSource source, Executor consumer) {
        this.view = view;
        this.source = source;
        this.tileManager = new PageSizeTable(source.getRenderer(), view.getLoadExecutor());
        // When the size table calls back, finishScroll(true) re-scrolls to currentPageIndex and
        // lays out every tile again.
        this.tileManager.listener = () -> finishScroll(true);
        this.tileManager.observer = () -> { };
        this.listeners = new CopyOnWriteArrayList();
        // Forces the not-ready state before anything else; because loadState starts at 0, this
        // also posts the first state notification.
        this.setLoadState(1);
        SlideController[] blankData = view.getBlankPageData();
        // A null or empty array leaves blankPageData null, and buildSheetItems then uses the
        // source items unchanged.
        if (blankData == null || blankData.length == 0) {
            this.blankPageData = null;
        } else {
            blankData = Arrays.copyOf(blankData, blankData.length);
            this.blankPageData = blankData;
            if (blankData.length > 0) {
                throw new IllegalArgumentException();
            }
        }
        // Must run after tileManager exists, because it clears the table's fitComplete flag and
        // posts the size computation to it.
        this.buildSheetItems();
        this.previousSheetIndex = 0;
        MultiCallbackAdapter swipeCallback = new MultiCallbackAdapter(this);
        this.tileGrid = new AppHelper(source.getRenderer(), new ExecutorConfig(3));
        int tileLevel = source.getRenderer().getTileCount();
        int tileSize = source.getRenderer().getBaseTileSize();
        // A base tile size of 0 is rejected before any PageLayout is built with it.
        if (tileSize == 0) {
            throw new IllegalArgumentException("BaseTileSize of this BitmapLoader is null");
        }
        // All nine tiles share the same consumer executor, tile grid and swipe callback; only
        // their place in the ring differs.
        tiles = new PageLayout[9];
        for (int i2 = 0; i2 < 9; i2++) {
            tiles[i2] = new PageLayout(consumer, tileGrid, swipeCallback, tileLevel, tileSize);
        }
    }

    /**
     * Vertical offset from the current sheet's origin. For example, in paged vertical mode with a
     * 1000 px view and a 10 px gap, sheet 2 sits at -2020, so a scrollY of -2020 gives 0, meaning
     * the sheet is aligned.
     */
    public final float getScrollYOffset() {
        int sheetIndex = getCurrentSheetIndex();
        return scrollY - getSheetOffset(sheetIndex);
    }

    /**
     * Horizontal counterpart of getScrollYOffset, measured against getSheetPosition of the current
     * sheet.
     */
    public final float getScrollXOffset() {
        int sheetIndex = getCurrentSheetIndex();
        return scrollX - getSheetPosition(sheetIndex);
    }

    /**
     * In spread mode the count comes from the last item's sheet number. For example, rows
     * 0,1,1,2,2 with baseIndex 0 give 2 - 0 + 1 = 3 sheets, which relies on rows never decreasing.
     */
    public final int getSheetCount() {
        if (this.view.isSpreadActive()) {
            List items = this.sheetItems;
            return ((SizeSpec) items.get(items.size() - 1)).rows - this.baseIndex + 1;
        }
        return this.sheetItems.size();
    }

    /**
     * currentPageIndex holds an item index; only in spread mode does it differ from the sheet
     * index.
     */
    public final int getCurrentSheetIndex() {
        if (this.view.isSpreadActive()) {
            return this.toSheetIndex(this.currentPageIndex);
        } else {
            return this.currentPageIndex;
        }
    }

    /**
     * Returns the horizontal scroll target for a sheet. In horizontal scroll-transition mode a
     * page narrower than the view is centred: with a 1000 px view and a 600 px scaled page the
     * result is position + 200. A wider page is shifted so that its far edge meets the view when
     * right-to-left and start, or left-to-right and not start.
     */
    public final float getSheetPositionY(int sheetIndex, boolean start) {
        float position = this.getSheetPosition(sheetIndex);
        if (this.view.isScrollTransition() && !this.view.verticalScroll) {
            float width = this.getPageSize(sheetIndex).width;
            float scaledWidth = this.getScale() * width;
            if (this.viewSize.width > scaledWidth) {
                return position + ((float)this.viewSize.width - scaledWidth) / 2.0f;
            }
            if (this.isRightToLeft && start || !this.isRightToLeft && !start) {
                if ((float)this.viewSize.width < scaledWidth) {
                    return position + ((float)this.viewSize.width - scaledWidth);
                }
            }
        }
        return position;
    }

    /**
     * Returns the vertical scroll target for a sheet. In vertical scroll-transition mode a shorter
     * page is centred, and a taller page keeps its top edge for start; otherwise it is shifted up
     * by the overflow so that its bottom edge meets the view.
     */
    public final float getSheetPositionX(int sheetIndex, boolean start) {
        float position = this.getSheetOffset(sheetIndex);
        if (this.view.isScrollTransition() && this.view.verticalScroll) {
            float height = this.getPageSize(sheetIndex).height;
            float scaledHeight = this.getScale() * height;
            if (this.viewSize.height > scaledHeight) {
                return position + ((float)this.viewSize.height - scaledHeight) / 2.0f;
            }
            if (start) {
                return position;
            }
            return position + ((float)this.viewSize.height - scaledHeight);
        }
        return position;
    }

    /**
     * Largest allowed scrollX. When horizontal scroll-transition content is narrower than the
     * view, left-to-right gets the negative slack and right-to-left gets 0; otherwise it is the
     * position of the sheet at the high end. For example, in paged left-to-right mode with three
     * 1000 px sheets and no gap, getSheetPosition(0) is 2000.
     */
    public final float getMaxScrollX() {
        float spacer;
        float f1;
        if (this.view.isScrollTransition()) {
            if (this.view.verticalScroll) {
                return 0.0f;
            }
            // Total content width is all scaled page widths plus the gaps between them.
            spacer = this.getSpanOfPages(this.getSheetCount() - 1, false);
            f1 = spacer + this.getTotalGap();
            float contentWidth = this.viewSize.width;
            if (f1 < contentWidth) {
                if (!this.isRightToLeft) {
                    return f1 - contentWidth;
                }
                return 0.0f;
            }
        } else {
            if (this.view.verticalScroll) {
                return 0.0f;
            }
        }
        if (this.isRightToLeft) {
            return this.getSheetPosition(this.getSheetCount() - 1);
        } else {
            return this.getSheetPosition(0);
        }
    }

    /**
     * Smallest allowed scrollX. In vertical scroll-transition mode it lets a zoomed page pan
     * sideways: with a 1000 px width and scale 1.5 it is 1000 - 1500 = -500.
     */
    public final float getMinScrollX() {
        float spacer;
        float f1;
        float f2;
        if (this.view.isScrollTransition()) {
            if (this.view.verticalScroll) {
                f2 = (float)this.viewSize.width;
                f1 = this.getScale();
                return f2 - f1 * f2;
            }
            spacer = this.getSpanOfPages(this.getSheetCount() - 1, false);
            f1 = spacer + this.getTotalGap();
            f2 = this.viewSize.width;
            return f1 >= f2 || this.isRightToLeft ? 0.0f : f1 - f2;
        }
        return 0.0f;
    }

    /**
     * Smallest allowed scrollY (the largest is 0 in scrollToPosition and scrollToSheet). It is the
     * cross-axis zoom slack in horizontal scroll-transition mode, the negative overflow of the
     * tall content in vertical mode, and the last sheet's offset in paged vertical mode.
     */
    public final float getMinScrollY() {
        float f1;
        float f2;
        if (this.view.isScrollTransition()) {
            if (!this.view.verticalScroll) {
                f2 = (float)this.viewSize.height;
                f1 = this.getScale();
                return f2 - f1 * f2;
            }
            f1 = this.getScrollDistance(this.getSheetCount() - 1) + this.getTotalGap();
            f2 = this.viewSize.height;
            if (!(f1 < f2)) {
                return f2 - f1;
            }
        } else if (this.view.verticalScroll) {
            return this.getSheetOffset(this.getSheetCount() - 1);
        }
        return 0.0f;
    }

    /**
     * Gaps lie only between sheets, so a single sheet has a total gap of 0.
     */
    public final int getTotalGap() {
        int pageGap = this.view.getPageGap();
        return (this.getSheetCount() - 1) * pageGap;
    }

    /**
     * The center tile's scale serves as the zoom for all geometry here, so every span and distance
     * below is multiplied by it.
     */
    public final float getScale() {
        PageLayout tile = this.tiles[4];
        return tile.getScale(false);
    }

    public final float getCenterOffsetX() {
        PageLayout tile = this.tiles[4];
        return tile.offsetX;
    }

    public final float getCenterOffsetY() {
        PageLayout tile = this.tiles[4];
        return tile.offsetY;
    }

    /**
     * 0 means the current sheet is exactly aligned; canOverScroll, canStartFling and
     * setScrollAndSheet test for that value.
     */
    public final float getCurrentScrollPosition() {
        if (this.view.verticalScroll) {
            return this.getScrollYOffset();
        } else {
            return this.getScrollXOffset();
        }
    }

    /**
     * With pagerFit, each offset is clamped to the range from the tile's minimum to 0. Under LOCK
     * the offsets are applied and the tile is laid out; then the slot whose span covers the view's
     * horizontal center becomes the current page, and the change is reported outside the lock.
     */
    public final void clampCenterOffset(float offsetX, float offsetY, boolean pagerFit) {
        PageLayout centerTile;
        if (pagerFit) {
            centerTile = this.tiles[4];
            if (offsetX > 0.0f) {
                offsetX = 0.0f;
            } else {
                // Example: with a 1000 px view, scale 2 and a content size of 1800, the minimum is
                // 1000 - max(2000, 1800) = -1000.
                offsetX = Math.max(offsetX, this.getTileMinOffset(centerTile));
            }
            centerTile = this.tiles[4];
            if (offsetY > 0.0f) {
                offsetY = 0.0f;
            } else {
                int contentHeight = this.viewSize.height;
                // Same rule vertically, using the larger of the scaled view height and the tile's
                // maximum height.
                offsetY = Math.max(offsetY, (float)contentHeight - Math.max((float)contentHeight * centerTile.getScale(false), centerTile.getMaxHeight(false)));
            }
        }
        centerTile = this.tiles[4];
        // Stays -1 when the tile is not fitted or no slot covers the center, and then the current
        // page is left unchanged.
        int n = -1;
        synchronized (SheetLayout.LOCK) {
            centerTile.offsetX = offsetX;
            centerTile.offsetY = offsetY;
            centerTile.layoutPages();
            if (centerTile.fitted) {
                // The slot crossing the horizontal center of the view becomes the current page
                for (SlotController slot: centerTile.items) {
                    Size info = slot.host.viewSize;
                    float scaledWidth = slot.getScaledWidth(false);
                    if (info == null || scaledWidth == 0.0f) continue;
                    float left = slot.getX();
                    float center = (float)info.width / 2.0f;
                    if (!(left <= center) || !(left + scaledWidth >= center)) continue;
                    n = slot.loadId;
                    break;
                }
            }
        }
        // The page notification runs after the lock is released.
        if (n != -1) {
            boolean changed = this.setCurrentPageIndex(n);
            if (changed) {
                this.view.notifyPageChanged();
            }
        }
    }

    /**
     * Most negative offsetX a tile may take: the view width minus the larger of the scaled view
     * width and the content size. At scale 1 with 800 px content in a 1000 px view this gives 0,
     * so the tile cannot pan.
     */
    public final float getTileMinOffset(PageLayout centerTile) {
        int width = this.viewSize.width;
        return (float)width - Math.max((float)width * centerTile.getScale(false), centerTile.getContentSize(false));
    }

    /**
     * Horizontal origin of a sheet, and always 0 in vertical mode. In paged mode it is width times
     * a mirrored index: for left-to-right, three sheets, 1000 px and a 20 px gap, sheet 0 gets
     * 1000 * 2 + 20 * 2 = 2040. In scroll-transition mode it is the total span minus the view
     * width, minus the span of the pages that come before the sheet in reading direction.
     */
    public final float getSheetPosition(int sheetIndex) {
        float sheetPosition;
        if (this.view.verticalScroll) {
            return 0.0f;
        }
        int sheetCount = this.getSheetCount();
        // Out-of-range indices throw instead of being clamped, so callers must check against
        // getSheetCount first.
        if (sheetIndex < 0 || sheetIndex >= sheetCount) {
            throw new IllegalArgumentException("sheetIndex=" + sheetIndex + ", sheetCount=" + sheetCount);
        }
        if (this.view.isScrollTransition()) {
            float f1 = this.getSpanOfPages(this.getSheetCount() - 1, false);
            sheetPosition = f1 - (float)this.viewSize.width;
            boolean canAdjust = this.isRightToLeft && sheetIndex + 1 < sheetCount || !this.isRightToLeft && sheetIndex > 0;
            if (canAdjust) {
                // For left-to-right, pages 0..sheetIndex-1 are subtracted; for right-to-left,
                // pages sheetIndex+1..last. With three 800 px pages and an 1000 px view,
                // left-to-right sheets get 1400, 600 and -200.
                f1 = this.getSpanOfPages(this.isRightToLeft ? sheetIndex + 1 : sheetIndex - 1, this.isRightToLeft);
                sheetPosition -= f1;
            }
        } else {
            int sheetWidth = this.viewSize.width;
            int adjustedIndex = this.isRightToLeft ? sheetIndex : sheetCount - sheetIndex - 1;
            sheetPosition = (float)(sheetWidth * adjustedIndex);
        }
        int pageGap = this.view.getPageGap();
        pageGap *= (this.isRightToLeft ? sheetIndex : sheetCount - sheetIndex - 1);
        return sheetPosition + (float)pageGap;
    }

    /**
     * Vertical origin of a sheet as a non-positive value. In paged mode with a 1000 px height and
     * a 10 px gap, sheet 3 gets -(3000 + 30) = -3030; in scroll-transition mode the heights of all
     * earlier pages are summed.
     */
    public final float getSheetOffset(int sheetIndex) {
        float verticalOffset;
        if (!this.view.verticalScroll) {
            return 0.0f;
        }
        if (this.view.isScrollTransition()) {
            if (sheetIndex > 0) {
                verticalOffset = this.getScrollDistance(sheetIndex - 1);
            } else {
                verticalOffset = 0.0f;
            }
        } else {
            verticalOffset = this.viewSize.height * sheetIndex;
        }
        int gapOffset = this.view.getPageGap() * sheetIndex;
        return -(verticalOffset + (float)gapOffset);
    }

    /**
     * Sums fitted widths, inclusive of pageCount, from page 0 forward or from the end backward,
     * then applies the scale. With widths 500, 600 and 700 at scale 2, (1, false) gives 2200 and
     * (1, true) gives 2600.
     */
    public final float getSpanOfPages(int pageCount, boolean reverse) {
        boolean fitWidth = this.view.isSpreadActive();
        FitMode fitMode = this.view.getScaleType();
        PageSizeTable layoutManager = this.tileManager;
        // The fitted sizes exist only after the table finishes; until then this throws instead of
        // returning 0.
        if (!layoutManager.fitComplete) {
            throw new IllegalStateException();
        }
        ArrayList fitList = layoutManager.fitList(fitWidth, fitMode);
        float distance = 0.0f;
        if (reverse) {
            for (int i2 = fitList.size() - 1; i2 >= pageCount; --i2) {
                distance += ((SizeF)fitList.get(i2)).width;
            }
        } else {
            for (int i2 = 0; i2 <= pageCount; ++i2) {
                distance += ((SizeF)fitList.get(i2)).width;
            }
        }
        return this.getScale() * distance;
    }

    /**
     * Scaled sum of the fitted heights of pages 0..sheetIndex inclusive; like getSpanOfPages, it
     * throws while the table is unfitted.
     */
    public final float getScrollDistance(int sheetIndex) {
        float distance = 0.0f;
        boolean fitWidth = this.view.isSpreadActive();
        FitMode fitMode = this.view.getScaleType();
        PageSizeTable layoutManager = this.tileManager;
        if (layoutManager.fitComplete) {
            ArrayList fitList = layoutManager.fitList(fitWidth, fitMode);
            for (int i2 = 0; i2 <= sheetIndex; ++i2) {
                SizeF pageSize = (SizeF)fitList.get(i2);
                float height = pageSize.height;
                distance += height;
            }
            return this.getScale() * distance;
        }
        throw new IllegalStateException();
    }

    /**
     * Unscaled fitted size for the current spread setting and fit mode; callers multiply by
     * getScale themselves.
     */
    public final SizeF getPageSize(int pageIndex) {
        boolean fitWidth = this.view.isSpreadActive();
        FitMode fitMode = this.view.getScaleType();
        PageSizeTable layoutManager = this.tileManager;
        if (layoutManager.fitComplete) {
            ArrayList fitList = layoutManager.fitList(fitWidth, fitMode);
            return (SizeF)fitList.get(pageIndex);
        }
        throw new IllegalStateException();
    }

    /**
     * An out-of-range index gives a null item and so counts as not blank.
     */
    public final boolean isBlankSheet(int sheetIndex) {
        SizeSpec sheetItem = this.getSheetItem(sheetIndex);
        return sheetItem != null && sheetItem instanceof EmptyPageItem;
    }

    public final SizeSpec getSheetItem(int sheetIndex) {
        return sheetIndex >= 0 && sheetIndex < this.sheetItems.size() ? (SizeSpec)this.sheetItems.get(sheetIndex) : null;
    }

    /**
     * In spread mode, an item index outside sheetItems throws IllegalStateException rather than
     * returning -1.
     */
    public final int toSheetIndex(int pageIndex) {
        if (!this.view.isSpreadActive()) {
            return pageIndex;
        }
        SizeSpec sheetItem = this.getSheetItem(pageIndex);
        if (sheetItem == null) {
            throw new IllegalStateException("SheetItem not found, pageIndex=" + pageIndex);
        }
        return sheetItem.rows - this.baseIndex;
    }

    /**
     * Finds the annotation group under a view point. Tiles whose hit test misses, whose page has a
     * bitmap, or whose page has no annotations are skipped; the first tile that reaches the shape
     * search decides the result, returning null if no shape contains the point.
     */
    public final ShapeCollection findLinkAt(float x, float y) {
        for (PageLayout t: this.tiles) {
            SizedBitmap bitmap = null;
            int index = t.indexAt(x, y);
            SlotController[] tileItems = t.items;
            if (index == -1) continue;
            for (SlotController item: tileItems) {
                if (!item.matchesId(index)) continue;
                bitmap = item.getBitmap();
                break;
            }
            if (bitmap != null) continue;
            SizeSpec sheetItem = this.getSheetItem(index);
            if (sheetItem == null) continue;
            SlotSource source = sheetItem.source;
            AnnotationList shapeCollection = source.getSize();
            if (shapeCollection == null) continue;
            PointF point = null;
            if (t.zoomChanged) {
                float pageX = x;
                float pageY = y;
                for (SlotController tileEntry2 : tileItems) {
                    if (!tileEntry2.matchesId(index)) continue;
                    // Converts to page coordinates: with x 300, a slot x of 100 and a combined
                    // scale of 2, the page x is 100.
                    float scale = tileEntry2.baseScale * tileEntry2.scale;
                    pageX -= tileEntry2.getX();
                    pageY -= tileEntry2.host.offset.y;
                    point = new PointF(pageX /= scale, pageY /= scale);
                    break;
                }
            }
            if (point == null) continue;
            // Groups are searched from last to first, so where shapes overlap, the group added
            // last wins.
            ArrayList items = shapeCollection.items;
            int i2 = items.size() - 1;
            while (i2 >= 0) {
                ShapeCollection ac = (ShapeCollection)items.get(i2);
                ArrayList shapes = ac.shapes;
                int count = shapes.size();
                for (int i3 = 0; i3 < count; ++i3) {
                    Shape shapeEntry = (Shape)shapes.get(i3);
                    if (shapeEntry.contains(point)) {
                        return ac;
                    }
                }
                --i2;
            }
            return null;
        }
        return null;
    }

    /**
     * Lays out one tile in its fit mode and, for the center tile, refreshes the overlay. Nothing
     * happens while the view is not ready, and an unfitted tile stops before any notification.
     */
    public final void loadTile(PageLayout tile, boolean scroll) {
        boolean dragging = this.isViewReady();
        if (!dragging) {
            return;
        }
        FitMode scaleType;
        synchronized (SheetLayout.LOCK) {
            // Without scroll the tile's zoom goes back to 1 before layout.
            if (!scroll) {
                tile.setZoom(1.0f);
            }
            // A per-page fit mode from getScaleTypeForTile overrides the view's scale type only
            // for this tile.
            scaleType = this.getScaleTypeForTile(tile);
            tile.setFitMode(scaleType != null ? scaleType : this.view.getScaleType());
            if (!tile.fitted) {
                return;
            }
            this.layoutTile(tile, scroll);
        }
        PagerView currentTile = this.view;
        boolean cached = this.isCenterTile(tile);
        currentTile.drawingAreaChangedNotifier.updateLinks();
        if (cached) {
            OverlayUpdater pmcn = currentTile.pageManipulationCompleteNotifier;
            if (!pmcn.pending && !pmcn.view.isAnimating()) {
                pmcn.updateOverlay();
            }
        }
        // Per-page fit modes are recorded by page name: applied at once when the page is the one
        // shown in the bitmap cache's pager, or else stored in the primary map, where a new entry
        // replaces the old one for the same name.
        if (scaleType != null) {
            SlotController item = tile.items[0];
            SlotSource entry = item.entry;
            if (entry != null) {
                String key = entry.getName();
                PluginHandler cache = this.view.bitmapCache;
                PagerView loader = (PagerView)cache.secondary;
                SheetLayout sheetLayout = loader.pager;
                if (sheetLayout != null) {
                    ScaleKey scaleKey = new ScaleKey(key, scaleType);
                    SizeSpec sheetItem = sheetLayout.getSheetItem(loader.getCurrentPageIndex());
                    String currentKey = sheetItem != null ? sheetItem.source.getName() : null;
                    if (key.equals(currentKey)) {
                        cache.applyFitMode(scaleKey);
                        return;
                    }
                    HashMap map = (HashMap)cache.primary;
                    map.put(key, scaleKey);
                }
            }
        }
    }

    /**
     * Outer tiles are loaded in the loop and the center tile after it, so the center is loaded
     * exactly once and last.
     */
    public final void refreshTiles(boolean force) {
        PageLayout[] tileArray = this.tiles;
        for (PageLayout tile: tileArray) {
            if (this.isCenterTile(tile)) continue;
            this.loadTile(tile, force);
            tile.loadVisiblePages();
        }
        PageLayout centerTile = tileArray[4];
        this.loadTile(centerTile, force);
        centerTile.loadVisiblePages();
    }

    /**
     * Copies the current scroll offsets into the tile's padding and lays it out; in paged mode it
     * then aligns the tile and clamps both offsets to the range from the tile's minimum to 0.
     */
    public final void layoutTile(PageLayout tile, boolean force) {
        float offsetX = this.getScrollXOffset();
        float scrollY = this.getScrollYOffset();
        tile.paddingRight = offsetX;
        tile.paddingBottom = scrollY;
        tile.layoutPages();
        if (this.view.isScrollTransition()) {
            return;
        }
        boolean vertical = this.view.verticalScroll;
        boolean before = false;
        // Tiles 0..3 lie before the center and tiles 5..8 after it; the center tile matches
        // neither.
        for (int i2 = 3; i2 >= 0; --i2) {
            if (tile == this.tiles[i2]) {
                before = true;
                break;
            }
        }
        boolean after = false;
        if (!before) {
            for (int i2 = 5; i2 < 9; ++i2) {
                if (tile == this.tiles[i2]) {
                    after = true;
                    break;
                }
            }
        }
        float targetX;
        float targetY;
        if (before) {
            if (vertical) {
                float height = this.viewSize.height;
                // Example: with a 1000 px height, scale 1.5 and a maximum height of 1400, the
                // bottom-aligned offset is 1000 - 1500 = -500.
                targetY = height - Math.max(tile.getScale(false) * height, tile.getMaxHeight(false));
            } else {
                targetY = 0.0f;
            }
            targetX = vertical && !this.isRightToLeft ? this.getTileMinOffset(tile) : 0.0f;
            // With force, a neighbour copies the center tile's cross-axis offset, so a zoomed
            // center and its neighbours stay lined up.
            if (vertical && force) {
                targetX = this.tiles[4].offsetX;
            }
            if (!vertical && force) {
                targetY = this.tiles[4].offsetY;
            }
        } else if (after) {
            float minX = vertical && !this.isRightToLeft ? 0.0f : this.getTileMinOffset(tile);
            targetX = vertical && force ? this.tiles[4].offsetX : minX;
            targetY = !vertical && force ? this.tiles[4].offsetY : 0.0f;
        } else {
            // For the center tile, a negative scroll, or a zero scroll with the locked or ready
            // flag from updateTilePositions, aligns it to its end edge instead of 0.
            if (scrollY < 0.0f || scrollY == 0.0f && tile.locked) {
                float height = this.viewSize.height;
                targetY = height - Math.max(tile.getScale(false) * height, tile.getMaxHeight(false));
            } else {
                targetY = 0.0f;
            }
            if (offsetX < 0.0f || offsetX == 0.0f && tile.ready) {
                targetX = this.getTileMinOffset(tile);
            } else {
                targetX = 0.0f;
            }
        }
        // Final clamp to the range from getTileMinOffset to 0, whichever target was chosen above.
        float clampedX = targetX > 0.0f ? 0.0f : Math.max(targetX, this.getTileMinOffset(tile));
        float clampedY = 0.0f;
        if (!(targetY > 0.0f)) {
            float height = this.viewSize.height;
            clampedY = Math.max(targetY, height - Math.max(tile.getScale(false) * height, tile.getMaxHeight(false)));
        }
        tile.offsetX = clampedX;
        tile.offsetY = clampedY;
        tile.layoutPages();
    }

    public final boolean isCenterTile(PageLayout tile) {
        return tile == this.tiles[4];
    }

    /**
     * Ready needs a known view size, a load state other than 0 or 1, and, in scroll-transition
     * mode, a fitted size table.
     */
    public final boolean isViewReady() {
        return this.viewSize != null && this.loadState != 0 && this.loadState != 1 && !this.isPreparingLayout();
    }

    public final boolean isCenterTileLoaded() {
        return this.isViewReady() && this.tiles[4].fitted;
    }

    /**
     * Paged mode never waits for the size table; only scroll-transition geometry reads it.
     */
    public final boolean isPreparingLayout() {
        return this.view.isScrollTransition() && !this.tileManager.fitComplete;
    }

    /**
     * Queues a PageTask with code 0 on every slot host's scheduler across all nine tiles.
     */
    public final void cancelRendering() {
        PageLayout[] tileArray = this.tiles;
        for (PageLayout tile: tileArray) {
            SlotController[] tileEntries = tile.items;
            for (SlotController slot: tileEntries) {
                ReaderSession xSystem = slot.host;
                xSystem.scheduler.execute(new PageTask(xSystem, 0));
            }
        }
    }

    /**
     * An unchanged size is ignored. Otherwise the load state drops to 1, every slot host gets the
     * new size, and the size table is invalidated and recomputed through its handler.
     */
    public final void setViewSize(int width, int height) {
        Size size = this.viewSize;
        if (size != null && size.width == width && size.height == height) {
            return;
        }
        this.viewSize = new Size(width, height);
        this.setLoadState(1);
        PageLayout[] tileArray = this.tiles;
        for (PageLayout tile: tileArray) {
            SlotController[] tileEntries = tile.items;
            for (SlotController slot: tileEntries) {
                ReaderSession xSystem = slot.host;
                // Dimensions below 1 are rejected with IllegalArgumentException.
                if (width < 1 || height < 1) {
                    throw new IllegalArgumentException("width=" + width + ", height=" + height);
                }
                xSystem.viewSize = new Size(width, height);
            }
        }
        PageSizeTable layoutManager = this.tileManager;
        // Clearing fitComplete makes isPreparingLayout true and makes the size-based geometry
        // throw until the posted task finishes.
        layoutManager.fitComplete = false;
        layoutManager.handler.post(new ViewSizeTask(layoutManager, width, height));
    }

    /**
     * Only paged mode with keepScale reloads the outer tiles, keeping their zoom.
     */
    public final void loadAdjacentTiles() {
        for (PageLayout tile: this.tiles) {
            PagerView view = this.view;
            if (!view.isScrollTransition() && view.keepScale && !this.isCenterTile(tile)) {
                this.loadTile(tile, true);
            }
        }
    }

    public final void buildSheetItems() {
        List sheetItems = source.getItems();
        SlideController[] blankPageData = this.blankPageData;
        if (blankPageData != null) {
            ArrayList mergedItems = new ArrayList(sheetItems.size() + blankPageData.length);
            if (blankPageData.length > 0) {
                throw null;
            }
            // Regroups items into spreads: each item takes the current group number, a following
            // item with equal rows joins it, and the group number then increases. For example,
            // rows 5,5,6,7,7 become groups 0,0,1,2,2.
            int totalPages = sheetItems.size();
            int groupIndex = 0;
            for (int i1 = 0; i1 < totalPages; i1++) {
                SizeSpec firstSheetItem = (SizeSpec)sheetItems.get(i1);
                mergedItems.add(new SizeSpec(firstSheetItem.source, firstSheetItem.columns, groupIndex, firstSheetItem.span, firstSheetItem.frames));
                if (blankPageData.length > 0) {
                    throw null;
                }
                int nextIndex = i1 + 1;
                if (nextIndex < totalPages) {
                    SizeSpec nextSheetItem = (SizeSpec)sheetItems.get(nextIndex);
                    // Items sharing a row form one spread
                    if (firstSheetItem.rows == nextSheetItem.rows) {
                        i1 = nextIndex;
                        mergedItems.add(new SizeSpec(nextSheetItem.source, nextSheetItem.columns, groupIndex, nextSheetItem.span, nextSheetItem.frames));
                        if (blankPageData.length > 0) {
                            throw null;
                        }
                    }
                }
                groupIndex += 1;
            }
            if (blankPageData.length > 0) {
                throw null;
            }
            sheetItems = mergedItems;
        }
        // Sheet items and reading direction are both taken again from the source on every rebuild.
        this.sheetItems = sheetItems;
        this.isRightToLeft = source.isReversed();
        // An empty item list throws IndexOutOfBoundsException here.
        this.baseIndex = ((SizeSpec)this.sheetItems.get(0)).rows;
        List sheetItemsCopy = this.sheetItems;
        boolean isScrollingTransition = this.view.isScrollTransition();
        PageSizeTable tileManager = this.tileManager;
        // The size table is marked unfitted before the new items are posted to it, so no geometry
        // reads sizes for the old list.
        tileManager.fitComplete = false;
        tileManager.handler.post(new TaskRunnable(1, tileManager, sheetItemsCopy, isScrollingTransition));
    }

    /**
     * Stops any fling and page animation, re-scrolls if needed, lays out every tile again and
     * reports the current page. The load state moves through 2 to 3 only when the view was ready
     * without scrolling or scrollToSheet succeeded.
     */
    public final void finishScroll(boolean isScrolling) {
        PagerView view = this.view;
        OverScroller scroller = view.scroller;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        PageAnimation animation = view.animator.current;
        if (animation != null) {
            animation.cancel();
        }
        // Because of short-circuit evaluation, scrollToSheet is skipped when the view is ready and
        // isScrolling is false; it returns false without a view size or while the size table is
        // still being prepared.
        if (this.isViewReady() && !isScrolling || this.scrollToSheet(this.currentPageIndex)) {
            this.setLoadState(2);
        }
        this.updateTilePositions(true);
        PageLayout[] tileArray = this.tiles;
        for (PageLayout tile: tileArray) {
            if (!view.isScrollTransition()) {
                this.loadTile(tile, false);
            }
            tile.loadVisiblePages();
        }
        view.requestRender();
        // Reports a page change only if the index differs from the last reported one.
        boolean changed = this.setCurrentPageIndex(this.currentPageIndex);
        if (changed) {
            view.notifyPageChanged();
        }
        if (this.loadState == 2) {
            this.setLoadState(3);
        }
        ScrollBoundsClamper app = view.swipeHandler;
        PagerView hostView = (PagerView)app.view;
        SheetLayout sheetLayout = hostView.pager;
        if (!PagerView.isViewReady(sheetLayout)) {
            return;
        }
        // Keeps the swipe handler's scroll offset at the current sheet whenever its pager is
        // ready.
        app.scrollOffset = sheetLayout.getCurrentSheetIndex();
    }

    /**
     * Moves to an item's sheet, aligned to its start edge, and clamps the result to the scroll
     * bounds. For example, an alignX of 2040 with a maximum of 2000 becomes 2000. It returns false
     * only when there is no view size or the table is still being prepared.
     */
    public final boolean scrollToSheet(int sheetIndex) {
        if (this.viewSize == null) {
            return false;
        }
        boolean preparingLayout = this.isPreparingLayout();
        // While preparing, the state drops to 1 and a CacheTask with code 0 is posted, and the
        // scroll is not applied.
        if (preparingLayout) {
            this.setLoadState(1);
            PageSizeTable layoutManager = this.tileManager;
            layoutManager.handler.post(new CacheTask(layoutManager, 0));
            return false;
        }
        synchronized (SheetLayout.LOCK) {
            PagerView host = this.view;
            if (host.isScrollTransition()) {
                // In scroll-transition mode the zoom goes back to 1 before any positions are
                // computed.
                this.setZoomScale(1.0f);
            }
            // Out-of-range item indices are clamped to the first or last item rather than
            // rejected.
            if (sheetIndex < 0) {
                sheetIndex = 0;
            } else if (sheetIndex >= this.sheetItems.size()) {
                sheetIndex = this.sheetItems.size() - 1;
            }
            int pageIndex = this.toSheetIndex(sheetIndex);
            float clampedX;
            float alignX = this.getSheetPositionY(pageIndex, true);
            float minX = this.getMinScrollX();
            if (alignX < minX) {
                clampedX = minX;
            } else {
                float maxX = this.getMaxScrollX();
                clampedX = Math.min(alignX, maxX);
            }
            float alignY = this.getSheetPositionX(pageIndex, true);
            float minY = this.getMinScrollY();
            if (alignY < minY) {
                alignY = minY;
            } else {
                // Vertical scroll never goes above 0, the top of sheet 0.
                alignY = Math.min(alignY, 0.0f);
            }
            // Scroll-transition mode always applies; paged mode applies only when the position or
            // the current item changes, or when the view is not ready.
            boolean refresh = host.isScrollTransition()
                    || !(clampedX == this.scrollX && alignY == this.scrollY && this.isViewReady())
                    || this.currentPageIndex != sheetIndex;
            if (refresh) {
                this.setScrollAndSheet(clampedX, alignY, sheetIndex, true);
            }
        }
        return true;
    }

    /**
     * Decides per tile whether it aligns to its end edge, then places the center tile at the
     * current sheet and the neighbours around it. When the view is not ready, every tile is reset
     * instead.
     */
    public final void updateTilePositions(boolean reset) {
        boolean isViewReady = this.isViewReady();
        PageLayout[] tileArray = this.tiles;
        if (!isViewReady) {
            for (PageLayout tile : tileArray) {
                tile.reset();
            }
            return;
        }
        PagerView view = this.view;
        if (!view.isScrollTransition()) {
            for (PageLayout tile : tileArray) {
                boolean isCenterTile = this.isCenterTile(tile);
                boolean clampX = false;
                if (isCenterTile) {
                    SizeSpec sheetItem = this.getSheetItem(this.currentPageIndex);
                    if (sheetItem == null) {
                        throw new IllegalStateException("SheetItem not found, pageIndex=" + this.currentPageIndex);
                    }
                    if (reset) {
                        int spacing;
                        if (view.isSpreadActive()) {
                            spacing = sheetItem.columns;
                        } else {
                            spacing = 1;
                        }
                        // On reset, the center aligns to its end edge for a spread item with
                        // columns 3, or for a single page read right-to-left.
                        clampX = spacing == 3 || spacing == 1 && this.isRightToLeft;
                    } else {
                        // A move back by exactly one sheet is detected from the previously
                        // reported sheet; with a 4th item on sheet 2 before and sheet 1 now, 1 ==
                        // 2 - 1.
                        boolean movedBack = this.getCurrentSheetIndex() == this.previousSheetIndex - 1;
                        clampX = this.isRightToLeft && !movedBack || !this.isRightToLeft && movedBack;
                    }
                }
                tile.ready = clampX;
                boolean clampY = false;
                if (isCenterTile) {
                    if (this.getSheetItem(this.currentPageIndex) == null) {
                        throw new IllegalStateException("SheetItem not found, pageIndex=" + this.currentPageIndex);
                    }
                    boolean verticalScroll = view.verticalScroll;
                    boolean movedBack = this.getCurrentSheetIndex() == this.previousSheetIndex - 1;
                    // Bottom alignment after a vertical step back applies only outside reset.
                    clampY = !reset && verticalScroll && movedBack;
                }
                tile.locked = clampY;
            }
        }
        int centerSheetIndex = this.getCurrentSheetIndex();
        this.positionTile(tileArray[4], centerSheetIndex, 0.0f, 0.0f, 0.0f, 0.0f);
        boolean verticalScroll = view.verticalScroll;
        if (view.isScrollTransition()) {
            SizeF pageSize = this.getPageSize(centerSheetIndex);
            int sheetCount = this.getSheetCount();
            float afterY;
            float beforeX;
            if (verticalScroll) {
                afterY = pageSize.height;
                beforeX = 0.0f;
            } else {
                beforeX = pageSize.width;
                afterY = 0.0f;
            }
            float beforeY = 0.0f;
            float afterX = 0.0f;
            float gapY = 0.0f;
            float gapX = 0.0f;
            // Places the pairs 5/3, 6/2, 7/1 and 8/0 outward, accumulating neighbour page sizes
            // and one gap per step, so in scroll-transition mode tiles fit pages of different
            // sizes end to end.
            for (int j2 = 1; j2 + 4 < 9; j2++) {
                int nextIndex = centerSheetIndex + j2;
                SizeF nextSize = nextIndex < sheetCount ? this.getPageSize(nextIndex) : null;
                int prevIndex = centerSheetIndex - j2;
                SizeF prevSize = prevIndex >= 0 ? this.getPageSize(prevIndex) : null;
                if (verticalScroll) {
                    beforeY -= prevSize != null ? prevSize.height : 0.0f;
                    gapY += (float)view.getPageGap();
                } else {
                    if (this.isRightToLeft) {
                        afterX -= nextSize != null ? nextSize.width : 0.0f;
                    } else {
                        afterX -= prevSize != null ? prevSize.width : 0.0f;
                    }
                    gapX += (float)view.getPageGap();
                }
                PageLayout tile = tileArray[j2 + 4];
                // Which neighbour sheet goes to the upper half of the ring depends on direction:
                // the previous sheet for horizontal left-to-right, the next sheet otherwise.
                int afterIndex = !this.isRightToLeft && !verticalScroll ? prevIndex : nextIndex;
                this.positionTile(tile, afterIndex, -gapX, gapY, afterX, afterY);
                tile = tileArray[4 - j2];
                int beforeIndex = this.isRightToLeft || verticalScroll ? prevIndex : nextIndex;
                this.positionTile(tile, beforeIndex, gapX, -gapY, beforeX, beforeY);
                if (verticalScroll) {
                    afterY += nextSize != null ? nextSize.height : 0.0f;
                } else if (this.isRightToLeft) {
                    beforeX += prevSize != null ? prevSize.width : 0.0f;
                } else {
                    beforeX += nextSize != null ? nextSize.width : 0.0f;
                }
            }
            // Scroll-transition mode reloads all tiles right after placing them.
            this.refreshTiles(true);
            return;
        }
        float stepY;
        float stepX;
        if (verticalScroll) {
            stepY = view.getPageGap() + this.viewSize.height;
            stepX = 0.0f;
        } else {
            stepX = view.getPageGap() + this.viewSize.width;
            stepY = 0.0f;
        }
        // Paged mode uses a fixed step of view size plus gap. With 1000 px and a 20 px gap in
        // left-to-right horizontal mode, tile 5 holds the previous sheet at -1020 and tile 3 the
        // next sheet at +1020.
        for (int i1 = 1; i1 + 4 < 9; i1++) {
            PageLayout tile = tileArray[i1 + 4];
            int sheetIndex = !this.isRightToLeft && !verticalScroll ? centerSheetIndex - i1 : centerSheetIndex + i1;
            float step = i1;
            this.positionTile(tile, sheetIndex, -stepX * step, stepY * step, 0.0f, 0.0f);
            sheetIndex = !this.isRightToLeft && !verticalScroll ? centerSheetIndex + i1 : centerSheetIndex - i1;
            this.positionTile(tileArray[4 - i1], sheetIndex, stepX * step, -stepY * step, 0.0f, 0.0f);
        }
    }

    /**
     * Scrolls by a drag delta, clamps the result, derives the sheet under the view, and passes
     * both to setScrollAndSheet.
     */
    public final void scrollToPosition(float dx, float dy) {
        float scrollX = this.scrollX - dx;
        float scrollY = this.scrollY - dy;
        float clampedX = this.getMinScrollX();
        if (!(scrollX < clampedX)) {
            clampedX = Math.min(scrollX, this.getMaxScrollX());
        }
        float clampedY = this.getMinScrollY();
        if (!(scrollY < clampedY)) {
            clampedY = Math.min(scrollY, 0.0f);
        }
        PagerView view = this.view;
        // In paged mode a clamped move that changes nothing on a ready view returns early.
        if (!view.isScrollTransition() && this.scrollX == clampedX && this.scrollY == clampedY && this.isViewReady()) {
            return;
        }
        int sheetIndex;
        if (!view.isScrollTransition()) {
            float sheetSize;
            float firstPosition;
            float target;
            if (view.verticalScroll) {
                sheetSize = view.getPageGap() + this.viewSize.height;
                firstPosition = this.getSheetOffset(0);
                target = clampedY - sheetSize / 2.0f;
            } else {
                sheetSize = view.getPageGap() + this.viewSize.width;
                firstPosition = this.getSheetPosition(0);
                target = (this.isRightToLeft ? -clampedX : clampedX) - sheetSize / 2.0f;
            }
            // Truncation after a half-sheet shift rounds to the nearest sheet. Vertical with 1000
            // px and no gap: a clampedY of -1400 gives (0 + 1900) / 1000 = 1.9, so sheet 1; -1600
            // gives 2.1, so sheet 2.
            sheetIndex = (int)((firstPosition - target) / sheetSize);
        } else {
            int sheetCount = this.getSheetCount();
            int pageGap = view.getPageGap();
            float startPos = (float)pageGap;
            float threshold = startPos / 2.0f;
            int i2;
            if (view.verticalScroll) {
                float center = clampedY - this.viewSize.height / 2.0f;
                float pageTop = 0.0f;
                for (i2 = 0; i2 < sheetCount; ++i2) {
                    float height = this.getPageSize(i2).height;
                    float scaledHeight = this.getScale() * height;
                    // Picks the first page whose scaled extent, widened by half a gap on each
                    // side, contains the view center; if none does, i2 ends at sheetCount and is
                    // clamped to the last sheet.
                    if (center <= pageTop + threshold && center > pageTop - scaledHeight - threshold) {
                        break;
                    }
                    pageTop -= scaledHeight + startPos;
                }
            } else {
                int targetIndex = sheetCount - 1;
                float contentWidth = this.getSpanOfPages(targetIndex, false) + targetIndex * pageGap;
                float viewWidth = this.viewSize.width;
                float center = viewWidth / 2.0f + clampedX;
                float pageLeft;
                // Content narrower than the view is centred, so the walk starts at the left slack.
                if (viewWidth <= contentWidth) {
                    pageLeft = 0.0f;
                } else {
                    pageLeft = (viewWidth - contentWidth) / 2.0f;
                }
                for (i2 = 0; i2 < sheetCount; ++i2) {
                    // Pages are walked in visual left-to-right order, which for left-to-right
                    // reading is the reverse of index order; the result is mapped back afterwards.
                    int widthSource = this.isRightToLeft ? i2 : sheetCount - i2 - 1;
                    float width = this.getPageSize(widthSource).width;
                    float scaledWidth = this.getScale() * width;
                    if (center >= pageLeft - threshold && center < pageLeft + scaledWidth + threshold) {
                        break;
                    }
                    pageLeft += scaledWidth + startPos;
                }
                if (!this.isRightToLeft) {
                    i2 = sheetCount - i2 - 1;
                }
            }
            if (i2 < 0) {
                sheetIndex = 0;
            } else if (i2 >= sheetCount) {
                sheetIndex = sheetCount - 1;
            } else {
                sheetIndex = i2;
            }
        }
        if (view.isSpreadActive()) {
            // Map the sheet index to the index of its first item
            int itemCount = this.sheetItems.size();
            int i3 = sheetIndex;
            boolean found = false;
            // Jump search: starting at the sheet index, each step skips ahead by how far the
            // item's sheet falls short, which assumes non-decreasing rows. For rows 0,1,1,2 and
            // sheet 2: index 2 has sheet 1, so it jumps to 3, which has sheet 2.
            while (i3 < itemCount) {
                SizeSpec sheetItem = this.getSheetItem(i3);
                if (sheetItem == null || sheetIndex < sheetItem.rows - this.baseIndex) {
                    throw new IllegalStateException("Incorrect order of SheetItems");
                }
                int itemSheet = sheetItem.rows - this.baseIndex;
                if (sheetIndex == itemSheet) {
                    sheetIndex = i3;
                    found = true;
                    break;
                }
                i3 += sheetIndex - itemSheet;
            }
            if (!found) {
                throw new IllegalArgumentException("sheetIndex=" + sheetIndex);
            }
        }
        // On a sheet change in spread mode, a move that did not go toward higher sheets makes the
        // second item of the spread current, when the spread has one.
        if (view.isSpreadActive() && (!this.isViewReady() || this.toSheetIndex(this.currentPageIndex) != this.toSheetIndex(sheetIndex))) {
            float f1 = this.scrollX - clampedX;
            float f2 = this.scrollY - clampedY;
            boolean boolean3 = (this.isRightToLeft && f1 < 0.0f || !this.isRightToLeft && f1 > 0.0f) || f2 > 0.0f;
            if (!boolean3) {
                SizeSpec sheetItem1 = this.getSheetItem(sheetIndex);
                int nextIndex = sheetIndex + 1;
                SizeSpec sheetItem2 = this.getSheetItem(nextIndex);
                if (sheetItem1 != null && sheetItem2 != null && sheetItem1.rows == sheetItem2.rows) {
                    sheetIndex = nextIndex;
                }
            }
        }
        this.setScrollAndSheet(clampedX, clampedY, sheetIndex, false);
    }

    /**
     * Gives the rendered bitmap to every slot for the page in the first tile that holds it; later
     * tiles are not visited.
     */
    public final void setPageSource(int pageIndex, SizedBitmap renderedPage) {
        PageLayout[] tileArray = this.tiles;
        for (PageLayout tile: tileArray) {
            SlotController[] tileEntries = tile.items;
            for (SlotController slot: tileEntries) {
                boolean isTarget = slot.matchesId(pageIndex);
                if (!isTarget) continue;
                SlotController[] targetEntries = tile.items;
                for (SlotController targetSlot: targetEntries) {
                    boolean match = targetSlot.matchesId(pageIndex);
                    if (!match) continue;
                    targetSlot.pageBitmap = renderedPage;
                }
                return;
            }
        }
    }

    /**
     * Always stores the index, but reports a change only while ready and when it differs from the
     * last reported page; previousSheetIndex then takes the old page's sheet, or the new page's
     * sheet the first time.
     */
    public final boolean setCurrentPageIndex(int index) {
        this.currentPageIndex = index;
        if (!this.isViewReady()) {
            return false;
        }
        int previousIndex = this.previousPageIndex;
        if (previousIndex != index) {
            int currIndex;
            if (previousIndex != -1) {
                currIndex = this.toSheetIndex(previousIndex);
            } else {
                currIndex = this.toSheetIndex(index);
            }
            this.previousSheetIndex = currIndex;
            this.previousPageIndex = index;
            return true;
        }
        return false;
    }

    /**
     * Sets the tile's size and its paddingLeft, paddingTop, pageGap and pageCount from the four
     * float arguments in that order, decides whether the tile is bound, and binds the sheet's
     * items to its slots. In paged mode only tiles 3..5 are bound; the other tiles are reset.
     */
    public final void positionTile(PageLayout tile, int sheetIndex, float startX, float pinToStart, float flatValue, float pageSpan) {
        PagerView view = this.view;
        float viewWidth;
        float viewHeight;
        if (view.isScrollTransition() && sheetIndex >= 0 && sheetIndex < this.getSheetCount()) {
            SizeF pageSize = this.getPageSize(sheetIndex);
            viewWidth = pageSize.width;
            // The page height is used unless the scale type is FIT_CENTER, which uses the view
            // height.
            if (view.getScaleType() != FitMode.FIT_CENTER) {
                viewHeight = pageSize.height;
            } else {
                viewHeight = this.viewSize.height;
            }
        } else {
            Size size = this.viewSize;
            viewWidth = size.width;
            viewHeight = size.height;
        }
        tile.viewWidth = viewWidth;
        SlotController[] slotEntries = tile.items;
        tile.viewHeight = viewHeight;
        tile.paddingLeft = startX;
        tile.paddingTop = pinToStart;
        tile.pageGap = flatValue;
        tile.pageCount = pageSpan;
        int startIndex = Math.max(3, 0);
        int endIndex = Math.min(5, 8);
        boolean bound = false;
        for (int k2 = startIndex; k2 <= endIndex; k2++) {
            if (tile == this.tiles[k2]) {
                bound = true;
                break;
            }
        }
        if (!bound) {
            // Outer tiles are only bound while inside the visible range, widened by the padding
            if (view.isScrollTransition()) {
                int pageStart = this.paddingStart;
                int pageEnd = this.paddingEnd;
                float scale = this.getScale();
                if (view.verticalScroll) {
                    float top = this.getScrollYOffset() + (pageSpan * scale + pinToStart);
                    if (viewHeight * scale + top >= -pageStart && top <= this.viewSize.height + pageEnd) {
                        bound = true;
                    }
                } else {
                    // Right-to-left swaps the padding sides, because the reading start is on the
                    // right.
                    if (this.isRightToLeft) {
                        int swap = pageEnd;
                        pageEnd = pageStart;
                        pageStart = swap;
                    }
                    float left = this.getScrollXOffset() + (flatValue * scale + startX);
                    if (viewWidth * scale + left >= -pageStart && left <= this.viewSize.width + pageEnd) {
                        bound = true;
                    }
                }
            }
            if (!bound) {
                tile.reset();
                return;
            }
        }
        // Without spreads, the sheet index is the item index; slot 0 shows the item and slot 1 is
        // cleared.
        if (!view.isSpreadActive()) {
            SizeSpec sheetItem = this.getSheetItem(sheetIndex);
            if (sheetItem == null) {
                tile.reset();
                return;
            }
            this.bindTileToSheet(tile, sheetItem, 0, sheetIndex);
            slotEntries[1].reset();
            // A blank page is loaded immediately, keeping its zoom in scroll-transition mode or
            // with keepScale.
            if (sheetItem instanceof EmptyPageItem) {
                this.loadTile(tile, view.isScrollTransition() || view.keepScale);
            }
            return;
        }
        int itemCount = this.sheetItems.size();
        int i5 = sheetIndex;
        while (i5 < itemCount) {
            SizeSpec sheetItem = this.getSheetItem(i5);
            // An item beyond the target sheet resets the tile here, where scrollToPosition throws
            // instead.
            if (sheetItem == null || sheetIndex < sheetItem.rows - this.baseIndex) {
                tile.reset();
                return;
            }
            int i7 = sheetItem.rows - this.baseIndex;
            if (sheetIndex == i7) {
                this.bindTileToSheet(tile, sheetItem, 0, i5);
                if (sheetItem instanceof EmptyPageItem) {
                    slotEntries[1].reset();
                    this.loadTile(tile, view.isScrollTransition() || view.keepScale);
                    return;
                }
                int nextIndex = i5 + 1;
                SizeSpec sheetItem2 = this.getSheetItem(nextIndex);
                // A following item on the same sheet fills slot 1; otherwise slot 1 is cleared.
                if (sheetItem2 != null && sheetIndex == sheetItem2.rows - this.baseIndex) {
                    this.bindTileToSheet(tile, sheetItem2, 1, nextIndex);
                    return;
                }
                slotEntries[1].reset();
                return;
            }
            i5 += sheetIndex - i7;
        }
        tile.reset();
    }

    /**
     * Returns how much of the gap total lies before a scroll position in scroll-transition mode:
     * one gap per page fully passed, plus the part of a gap the position falls inside. With a 10
     * px gap and a 1000 px page, an offset of -1005 gives -1010 + 1005 + 10 = 5.
     */
    public final float findScrollForPosition(float sheetPosition, float sheetOffset) {
        PagerView view = this.view;
        if (!view.isScrollTransition()) {
            throw new UnsupportedOperationException();
        }
        int pageGap = view.getPageGap();
        if (view.verticalScroll) {
            int sheetCount = this.getSheetCount();
            float pageTop = 0.0f;
            for (int i2 = 0; i2 < sheetCount; ++i2) {
                float pageHeight = this.getPageSize(i2).height;
                float pageBottom = pageTop - this.getScale() * pageHeight;
                if (pageBottom <= sheetOffset) {
                    return pageGap * i2;
                }
                float gap = pageGap;
                pageTop = pageBottom - gap;
                if (pageTop <= sheetOffset) {
                    return pageGap * i2 + pageTop - sheetOffset + gap;
                }
            }
        } else {
            // The horizontal walk starts one view width left of 0 and follows visual order, like
            // scrollToPosition.
            float pageLeft = -this.viewSize.width;
            int sheetCount = this.getSheetCount();
            for (int i2 = 0; i2 < sheetCount; ++i2) {
                int pageIndex = this.isRightToLeft ? i2 : sheetCount - i2 - 1;
                float pageWidth = this.getPageSize(pageIndex).width;
                float pageRight = this.getScale() * pageWidth + pageLeft;
                if (pageRight >= sheetPosition) {
                    return pageGap * i2;
                }
                float gap = pageGap;
                pageLeft = pageRight + gap;
                if (pageLeft >= sheetPosition) {
                    return pageGap * i2 + sheetPosition - pageLeft + gap;
                }
            }
        }
        // A position beyond every page counts all the gaps.
        return this.getTotalGap();
    }

    /**
     * A blank page resets the tile and the slot at once, sized to the view, and posts PageTask
     * code 2. A real page is rebound and reloaded only if the slot does not already hold the same
     * page index, source key, size and position.
     */
    public final void bindTileToSheet(PageLayout tile, SizeSpec sheetItem, int slotIndex, int pageIndex) {
        if (sheetItem instanceof EmptyPageItem) {
            Size size = this.viewSize;
            tile.offsetX = 0.0f;
            tile.offsetY = 0.0f;
            tile.fitted = false;
            tile.zoomChanged = false;
            SlotController tileEntry = tile.items[slotIndex];
            synchronized (tileEntry) {
                tileEntry.state = 2;
                tileEntry.loadId = pageIndex;
                tileEntry.info = size;
                tileEntry.position = 1;
                tileEntry.key = null;
                tileEntry.entry = null;
                tileEntry.rect = null;
                tileEntry.scale = 1.0f;
                tileEntry.offsetX = 0.0f;
                tileEntry.offsetY = 0.0f;
                tileEntry.pageBitmap = null;
                Handler handler = tileEntry.handler;
                ReaderSession xSystem = tileEntry.host;
                handler.post(new PageTask(xSystem, 2));
            }
            return;
        }
        Size cacheSize = null;
        if (this.view.isScrollTransition()) {
            PageSizeTable layoutManager = this.tileManager;
            if (!layoutManager.fitComplete) {
                throw new IllegalStateException();
            }
            // Only scroll-transition mode carries a fitted size; in paged mode it stays null.
            cacheSize = layoutManager.tiles[pageIndex];
        }
        SlotSource source = sheetItem.source;
        int position = 1;
        if (this.view.isSpreadActive()) {
            position = sheetItem.columns;
        }
        SlotController tileEntry = tile.items[slotIndex];
        synchronized (tileEntry) {
            if (tileEntry.loadId == pageIndex && tileEntry.key != null) {
                String sourceKey = source.getKey();
                String currentKey = tileEntry.key;
                // Nothing to reload when the slot already holds this page with the same size and position
                if (sourceKey.equals(currentKey.substring(currentKey.indexOf("_") + 1))) {
                    Size cachedSize = tileEntry.info;
                    // Two null sizes count as equal, so an unchanged paged slot keeps its content.
                    if ((cacheSize == cachedSize || cacheSize != null && cacheSize.equals(cachedSize)) && position == tileEntry.position) {
                        return;
                    }
                }
            }
            tileEntry.state = 3;
            tileEntry.loadId = pageIndex;
            tileEntry.entry = source;
            tileEntry.info = cacheSize;
            tileEntry.rect = cacheSize != null ? new Rect(0, 0, cacheSize.width, cacheSize.height) : null;
            tileEntry.position = position;
            tileEntry.scale = 1.0f;
            tileEntry.offsetX = 0.0f;
            tileEntry.offsetY = 0.0f;
            tileEntry.pageBitmap = null;
            String id2 = pageIndex + "_" + source.getKey();
            tileEntry.key = id2;
            // The posted action carries the key that was set, so it can be matched against the
            // slot's current key.
            tileEntry.handler.post(new DelayedAction(tileEntry, id2, 0));
        }
        // Tile offsets and fit are reset only when a slot was rebound; an unchanged slot returns
        // above and keeps them.
        tile.offsetX = 0.0f;
        tile.offsetY = 0.0f;
        tile.fitted = false;
        tile.zoomChanged = false;
    }

    /**
     * Stores the new scroll position and moves to a new sheet when needed, then gives the new
     * offsets to every tile. The scroll position from before the change decides whether paged
     * tiles are reloaded.
     */
    public final void setScrollAndSheet(float scrollX, float scrollY, int sheetIndex, boolean start) {
        float currentScroll = this.getCurrentScrollPosition();
        boolean changed;
        synchronized (SheetLayout.LOCK) {
            this.scrollX = scrollX;
            this.scrollY = scrollY;
            // Staying on the same sheet only repositions tiles in scroll-transition mode; with
            // start, a different item on the same sheet still counts as a move.
            if (this.isViewReady() && this.toSheetIndex(this.currentPageIndex) == this.toSheetIndex(sheetIndex) && (!start || this.currentPageIndex == sheetIndex)) {
                if (this.view.isScrollTransition()) {
                    this.updateTilePositions(start);
                }
                changed = false;
            } else {
                // The rotation direction follows the ring layout: vertical and right-to-left place
                // higher sheets at lower tile indices.
                int d2 = this.toSheetIndex(sheetIndex) - this.toSheetIndex(this.currentPageIndex);
                if (this.view.verticalScroll || this.isRightToLeft) {
                    d2 = -d2;
                }
                // Rotate the tile ring so that the tiles follow the new sheet
                PageLayout[] tileArray = this.tiles;
                // Cycle-following right rotation by d3, so the tile at j moves to j + d3. With d3
                // = 1 the old center moves to 5 and tile 3 becomes the center, so tiles keep their
                // bound sheets; a shift of -10 over 9 tiles gives d3 = 8.
                int tileCount = tileArray.length;
                if (tileCount != 0) {
                    int d3 = d2 % tileCount;
                    if (d3 < 0) {
                        d3 += tileCount;
                    }
                    if (d3 != 0) {
                        int k2 = 0;
                        int j2 = 0;
                        while (k2 < tileCount) {
                            PageLayout tempTile = tileArray[j2];
                            int m2 = j2;
                            while (true) {
                                m2 += d3;
                                if (m2 >= tileCount) {
                                    m2 -= tileCount;
                                }
                                PageLayout swap = tileArray[m2];
                                tileArray[m2] = tempTile;
                                ++k2;
                                if (m2 == j2) {
                                    ++j2;
                                    break;
                                }
                                tempTile = swap;
                            }
                        }
                    }
                }
                changed = this.setCurrentPageIndex(sheetIndex);
                this.updateTilePositions(start);
            }
            // Only a move that started from an aligned sheet reloads paged tiles; the center is
            // included only with start.
            if (currentScroll == 0.0f) {
                PagerView view = this.view;
                if (!view.isScrollTransition()) {
                    for (PageLayout tile : this.tiles) {
                        if (start || !this.isCenterTile(tile)) {
                            this.loadTile(tile, view.keepScale);
                        }
                    }
                }
            }
            float contentWidth = this.getScrollXOffset();
            float contentHeight = this.getScrollYOffset();
            PageLayout[] tileArray = this.tiles;
            for (PageLayout tile : tileArray) {
                tile.paddingRight = contentWidth;
                tile.paddingBottom = contentHeight;
                tile.layoutPages();
            }
        }
        ScrollBoundsClamper app = this.view.swipeHandler;
        PagerView hostView = (PagerView)app.view;
        SheetLayout sheetLayout = hostView.pager;
        boolean pagerReady = PagerView.isViewReady(sheetLayout);
        // The swipe handler is synced only when the sheet is aligned.
        if (pagerReady && !hostView.isScrollTransition() && sheetLayout.getCurrentScrollPosition() == 0.0f) {
            app.scrollOffset = sheetLayout.getCurrentSheetIndex();
        }
        // The page notification runs outside the lock.
        if (changed) {
            this.view.notifyPageChanged();
        }
    }

    /**
     * In paged mode without keepScale only the center tile zooms; otherwise all tiles zoom
     * together.
     */
    public final void setZoomScale(float zoom) {
        synchronized (SheetLayout.LOCK) {
            PagerView view = this.view;
            if (!view.isScrollTransition() && !view.keepScale) {
                this.tiles[4].setZoom(zoom);
            } else {
                for (PageLayout tile : this.tiles) {
                    tile.setZoom(zoom);
                }
            }
        }
    }

    public final void setTilesEnabled(boolean enabled) {
        PageLayout[] tileArray = this.tiles;
        for (PageLayout tile: tileArray) {
            tile.notifyVisibleLoads(enabled);
        }
    }

    /**
     * Posts a notification to the main handler only on a real change; its flag is true for every
     * state except 1.
     */
    public final void setLoadState(int state) {
        int currentState = this.loadState;
        this.loadState = state;
        if (currentState != state) {
            PagerView view = this.view;
            view.mainHandler.post(new TaskRunnable(0, view, this, state != 1));
        }
    }

    /**
     * Only a ready, aligned paged view qualifies. For a fling where isFlingVertical holds, it is
     * false when the center tile already sits at the edge the fling moves toward, for example
     * offsetY at or above 0 when vy is positive; any other fling gives true.
     */
    public final boolean canOverScroll(float vx, float vy) {
        PagerView view = this.view;
        if (!view.isScrollTransition() && this.isViewReady() && this.getCurrentScrollPosition() == 0.0f) {
            if (view.isFlingVertical(vx, vy)) {
                PageLayout centerTile = this.tiles[4];
                if (view.verticalScroll) {
                    if (vy > 0.0f) {
                        if (!(centerTile.offsetY < 0.0f)) {
                            return false;
                        }
                    } else {
                        float offsetY = centerTile.offsetY;
                        float height = (float)this.viewSize.height;
                        float offset = height - Math.max(height * centerTile.getScale(false), centerTile.getMaxHeight(false));
                        if (!(offsetY > offset)) {
                            return false;
                        }
                    }
                } else if (vx > 0.0f ? !(centerTile.offsetX < 0.0f) : !(centerTile.offsetX > this.getTileMinOffset(centerTile))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Flings need a ready view with a fitted center tile, and in paged mode the sheet must also be
     * aligned.
     */
    public final boolean canStartFling() {
        return this.isViewReady() && this.isCenterTileLoaded() && (this.view.isScrollTransition() || this.getCurrentScrollPosition() == 0.0f);
    }

    /**
     * Returns the first item whose decoder accepts the key, or -1 when none does.
     */
    public final int indexOfKey(String key) {
        int sheetCount = this.sheetItems.size();
        for (int i1 = 0; i1 < sheetCount; ++i1) {
            SizeSpec sheetItem = this.getSheetItem(i1);
            if (sheetItem != null && sheetItem.source.getDecoder().accepts(key)) {
                return i1;
            }
        }
        return -1;
    }

    /**
     * Matches the resolved path exactly first, then compares URI ASCII forms, where non-ASCII
     * characters are percent-encoded; strings that fail to parse are compared as they are, and -1
     * means no match.
     */
    public final int indexOfUri(String targetUri) {
        targetUri = BookPaths.resolvePath(null, targetUri, false);
        int sheetCount = this.sheetItems.size();
        for (int i2 = 0; i2 < sheetCount; ++i2) {
            SizeSpec sheetItem = this.getSheetItem(i2);
            if (sheetItem != null && targetUri.equals(sheetItem.source.getName())) {
                return i2;
            }
        }
        try {
            targetUri = new URI(targetUri).toASCIIString();
        } catch (URISyntaxException ignored) {
        }
        int sheetCount1 = this.sheetItems.size();
        for (int i = 0; i < sheetCount1; ++i) {
            SizeSpec sheetItem1 = this.getSheetItem(i);
            if (sheetItem1 != null) {
                String sheetName = sheetItem1.source.getName();
                try {
                    sheetName = new URI(sheetName).toASCIIString();
                } catch (URISyntaxException ignored) {
                }
                if (targetUri.equals(sheetName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Chooses a per-page fit override in paged mode from the item's frames and span and the aspect
     * ratios. Frames 2 applies only when the view is wider than tall, and frames 3 only when it is
     * not. For example, a 2000x1000 page in a 1000x1600 view has ratio 2 against 0.625, so span 2
     * or 4 gives FIT_HEIGHT; null means the view's default.
     */
    public final FitMode getScaleTypeForTile(PageLayout tile) {
        PagerView view = this.view;
        if (view.isScrollTransition()) {
            return null;
        }
        int pageIndex = tile.getItemId(0);
        Size sourceSize = null;
        for (SlotController slot : tile.items) {
            if (slot.matchesId(pageIndex)) {
                sourceSize = slot.getSourceSize();
                break;
            }
        }
        SizeSpec sheetItem = this.getSheetItem(pageIndex);
        if (sheetItem == null) {
            return null;
        }
        int frames = sheetItem.frames;
        if (sourceSize == null) {
            return null;
        }
        if (frames == 2 && view.getWidth() <= view.getHeight()) {
            return null;
        }
        if (frames == 3 && view.getWidth() > view.getHeight()) {
            return null;
        }
        float pageRatio = (float)sourceSize.width / sourceSize.height;
        Size size = this.viewSize;
        float viewRatio = (float)size.width / size.height;
        int span = sheetItem.span;
        if (span == 2) {
            return pageRatio > viewRatio ? FitMode.FIT_HEIGHT : null;
        }
        if (span == 3) {
            return pageRatio < viewRatio ? FitMode.FIT_WIDTH : null;
        }
        if (span == 4) {
            if (pageRatio > viewRatio) {
                return FitMode.FIT_HEIGHT;
            }
            return pageRatio < viewRatio ? FitMode.FIT_WIDTH : null;
        }
        return null;
    }

    /**
     * Scroll-transition mode collects pages from every tile, while paged mode reads only the
     * center tile; if nothing is found, the current page is returned, so the list is never empty.
     */
    public final ArrayList getVisiblePageIndices() {
        ArrayList list = new ArrayList(2);
        boolean scrollTransition = this.view.isScrollTransition();
        PageLayout[] tileArray = this.tiles;
        if (scrollTransition) {
            for (PageLayout tile : tileArray) {
                int first = tile.getPageIndexAt(0);
                if (first >= 0) {
                    list.add(Integer.valueOf(first));
                }
                int second = tile.getPageIndexAt(1);
                if (second >= 0) {
                    list.add(Integer.valueOf(second));
                }
            }
        } else {
            PageLayout centerTile = tileArray[4];
            int first = centerTile.getItemId(0);
            if (first >= 0) {
                list.add(Integer.valueOf(first));
            }
            int second = centerTile.getItemId(1);
            if (second >= 0) {
                list.add(Integer.valueOf(second));
            }
        }
        if (list.isEmpty()) {
            list.add(Integer.valueOf(this.currentPageIndex));
        }
        return list;
    }

    /**
     * Collects status for both slots of every tile; pages without enough data come back null and
     * are skipped.
     */
    public final ArrayList getVisiblePageInfos() {
        ArrayList list = new ArrayList();
        for (PageLayout tile : this.tiles) {
            PageStatus first = this.createPageInfo(tile, tile.getItemId(0));
            if (first != null) {
                list.add(first);
            }
            PageStatus second = this.createPageInfo(tile, tile.getItemId(1));
            if (second != null) {
                list.add(second);
            }
        }
        return list;
    }

    /**
     * Builds a status only when the page exists, the view size is known, a page size is known and
     * the slot's scaled rectangle meets the tile. The page size is the rendered size when loaded,
     * or the blank size when the slot's state is 2.
     */
    public final PageStatus createPageInfo(PageLayout tile, int pageIndex) {
        SlotController[] tileItems = tile.items;
        SizeSpec sheetItem = this.getSheetItem(pageIndex);
        if (sheetItem == null) {
            return null;
        }
        SlotSource slotSource = sheetItem.source;
        Size size = this.viewSize;
        Size pageSize = null;
        for (SlotController slot : tileItems) {
            if (!slot.matchesId(pageIndex)) continue;
            if (slot.isLoaded()) {
                pageSize = slot.host.renderedSize;
            } else if (slot.state == 2) {
                pageSize = slot.info;
            }
            break;
        }
        RectF bounds = null;
        if (tile.fitted) {
            for (SlotController slot : tileItems) {
                if (!slot.matchesId(pageIndex)) continue;
                float width = slot.getScaledWidth(false);
                float height = slot.getScaledHeight(false);
                if (width == 0.0f || height == 0.0f) {
                    break;
                }
                float left = slot.getX();
                float top = slot.host.offset.y;
                float right = width + left;
                float bottom = height + top;
                if (tile.intersects(left, top, right, bottom)) {
                    bounds = new RectF(left, top, right, bottom);
                    break;
                }
            }
        }
        if (size == null || pageSize == null || bounds == null) {
            return null;
        }
        SizedBitmap bitmap = null;
        for (SlotController slot : tileItems) {
            if (slot.matchesId(pageIndex)) {
                bitmap = slot.getBitmap();
                break;
            }
        }
        // The bitmap index is its position in the view's error images, or -1 when the bitmap is
        // not one of them.
        SizedBitmap[] bitmaps = this.view.errorImages;
        int bitmapIndex = -1;
        if (bitmap != null && bitmaps != null) {
            for (int i7 = 0; i7 < bitmaps.length; i7++) {
                if (bitmap == bitmaps[i7]) {
                    bitmapIndex = i7;
                    break;
                }
            }
        }
        // Only annotation groups with non-null bounds are collected.
        ArrayList shapeBounds = new ArrayList();
        AnnotationList annotations = slotSource.getSize();
        if (annotations != null) {
            ArrayList items = annotations.items;
            int count = items.size();
            for (int i3 = 0; i3 < count; i3++) {
                RectF rect = ((ShapeCollection)items.get(i3)).getBounds();
                if (rect != null) {
                    shapeBounds.add(rect);
                }
            }
        }
        return new PageStatus(slotSource.getKey(), pageIndex, bitmapIndex, size, pageSize, bounds, shapeBounds, sheetItem instanceof EmptyPageItem);
    }
}
