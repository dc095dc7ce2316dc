/*
 * Positions and scrolls three page rectangles kept in the viewer core: slot 1 holds the current
 * page, and slots 0 and 2 hold its neighbours, which sit before and after it along the paging
 * axis. layoutCenterPage sizes slot 1 from the resolved fit mode, places both neighbours relative
 * to it and calls syncState. refreshLayout and scrollBy place a neighbour only when it is missing
 * or about to come into view. scrollBy also detects when a page edge crosses the view centre and
 * switches the core's pair layout. syncState sends a command to the core, then updates the
 * surface's layout mode, selection, scale and turn counter from the new bounds.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.pager.ScrollBoundsClamper;

import java.nio.BufferOverflowException;
import java.util.ArrayList;

public final class PageNavigator {
    public final ViewerCore viewer;
    public final ContentViewStyle settings;
    public final SmoothScroller scroller;
    public ViewerStateController reader;
    /**
     * Selects the paging axis: true places neighbours above and below slot 1 and uses the vertical
     * offsets, false places them left and right.
     */
    public boolean vertical = false;
    /**
     * Only affects neighbour layout: with zoomed set and a scale above 1, neighbours are enlarged
     * by the scale and start from slot 1's top-left corner.
     */
    public boolean zoomed = false;
    /**
     * Makes the next refreshLayout run layoutCenterPage instead of filling in missing neighbours;
     * layoutCenterPage clears it.
     */
    public boolean needsRelayout;
    /**
     * The requested transition; getEffectiveTransition falls back to SLIDE in several states, so
     * behaviour goes by that result rather than this field.
     */
    public PageTurnAnimation pageTransition = PageTurnAnimation.SLIDE;
    public boolean spreadEnabled = false;
    public Orientation orientation;
    /**
     * View size in pixels; nearly all layout and offset arithmetic divides by or compares against
     * these, so they must be set before any layout.
     */
    public int viewWidth;
    public int viewHeight;
    /** Pre-paginated pages fit the side edges without spreads (set by the app, kept here). */
    public boolean fitToSideEdge;

    public PageNavigator(Context context, ViewerCore viewerCore, ContentViewStyle contentViewStyle) {
        viewer = viewerCore;
        settings = contentViewStyle;
        scroller = new SmoothScroller(context, new AccelerateDecelerateInterpolator());
        // Zero-width slots count as not laid out: refreshLayout lays out a neighbour only while
        // its width is 0, scrollBy leaves such slots unmoved, and getHorizontalOffset returns 0
        // for an empty slot 1.
        viewerCore.setSpreadBounds(0, 0, 0, 0, 0);
        viewerCore.setSpreadBounds(1, 0, 0, 0, 0);
        viewerCore.setSpreadBounds(2, 0, 0, 0, 0);
        syncState();
    }

    /**
     * Horizontally, tests whether the right edge of the current page, padded by half the page gap,
     * goes from at or right of the view centre to left of it when moved by dx. Example: a
     * 1000-wide view gives centre 500; with width 1000, gap 20 and offset -480 the padded edge is
     * at 530, and dx 40 moves it to 490, so the result is true.
     */
    public final boolean canTurnNext(int dx, int dy) {
        int halfSpacing = settings.pageGap / 2;
        if (vertical) {
            int center = viewHeight / 2;
            int offset = this.getVerticalOffset();
            int movedOffset = offset - dy;
            int contentHeight = this.getContentHeight();
            // Right-to-left vertical paging tests the top edge moving down past the centre;
            // otherwise the bottom edge moving up past it.
            if (this.viewer.isRightToLeft()
                    ? offset - halfSpacing >= center || movedOffset - halfSpacing < center
                    : offset + contentHeight + halfSpacing < center || movedOffset + contentHeight + halfSpacing >= center) {
                return false;
            }
        } else {
            int center = viewWidth / 2;
            int offset = this.getHorizontalOffset();
            int contentWidth = Math.max(viewer.getSpreadWidth(1), viewWidth);
            if (offset + contentWidth + halfSpacing < center || offset - dx + contentWidth + halfSpacing >= center) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts a turn toward the previous page on the surface's scroll clamper: the counter goes
     * down for left-to-right content and up for right-to-left, and onTurnedForward does the
     * reverse. syncState resets it to 0 once there is no overscroll, and nothing happens without a
     * reader.
     */
    public final void onTurnedBackward() {
        ViewerStateController viewerStateController = reader;
        if (viewerStateController == null) {
            return;
        }
        ScrollBoundsClamper scrollBoundsClamper = viewerStateController.core.pageTurnDetector;
        if (((PagedSurfaceView) scrollBoundsClamper.view).core.isRightToLeft()) {
            ++scrollBoundsClamper.scrollOffset;
            return;
        }
        --scrollBoundsClamper.scrollOffset;
    }

    public final void onTurnedForward() {
        ViewerStateController viewerStateController = reader;
        if (viewerStateController == null) {
            return;
        }
        ScrollBoundsClamper scrollBoundsClamper = viewerStateController.core.pageTurnDetector;
        if (((PagedSurfaceView) scrollBoundsClamper.view).core.isRightToLeft()) {
            --scrollBoundsClamper.scrollOffset;
            return;
        }
        ++scrollBoundsClamper.scrollOffset;
    }

    /**
     * Places the slot 0 neighbour. Fit mode comes from that page at scale 1, while its size uses
     * its own spread scale times the current zoom; in reflow mode nothing is laid out.
     */
    public final void layoutFirstPage() {
        if (this.isReflowMode()) {
            return;
        }
        float scale = this.getScaleFactor();
        int fitMode = this.resolveFitMode(0, viewer.getScaledSize(0, 1.0f, viewWidth, viewHeight));
        PageSize metrics = viewer.getScaledSize(0, viewer.getSpreadScale(0) * scale, viewWidth, viewHeight);
        int width = this.computeFitWidth(fitMode, metrics);
        int height = this.computeFitHeight(fitMode, metrics);
        int left;
        int top;
        // When zoomed in, the neighbour grows by the same zoom and starts from the current page's
        // corner; otherwise it follows the current page's offset on the paging axis.
        if (zoomed && scale > 1.0f) {
            width = (int) (width * scale);
            height = (int) (height * scale);
            left = this.getCurrentPageLeft();
            top = this.getCurrentPageTop();
        } else if (vertical) {
            left = viewWidth - width;
            top = this.getVerticalOffset();
        } else {
            left = this.getHorizontalOffset();
            top = 0;
        }
        // Cross-axis clamp: keeps the neighbour's right edge (vertical paging) or bottom edge
        // (horizontal paging) at or beyond the matching edge of the view.
        if (vertical) {
            left = Math.max(left, viewWidth - width);
        } else {
            top = Math.max(top, viewHeight - height);
        }
        int pageTop = 0;
        // Vertically in slide mode the neighbour goes above the current page for left-to-right
        // content and below it for right-to-left, separated by pageGap. Without slide it is
        // bottom-aligned for left-to-right and top-aligned for right-to-left.
        if (vertical) {
            if (this.isSlideMode()) {
                if (this.viewer.isRightToLeft()) {
                    pageTop = this.getCurrentPageHeight() + top + settings.pageGap;
                } else {
                    pageTop = top - height - settings.pageGap;
                }
            } else if (!this.viewer.isRightToLeft()) {
                pageTop = viewHeight - height;
            }
        } else {
            // Horizontally it goes left of the current page: offset 0, width 1000 and gap 20 give
            // left -1020, ending 20 pixels before the current page. Without slide it is
            // right-aligned to the view.
            left = this.isSlideMode() ? left - width - settings.pageGap : viewWidth - width;
            pageTop = top;
        }
        viewer.setSpreadBounds(0, left, pageTop, left + width, pageTop + height);
    }

    /**
     * Mirror of layoutFirstPage for slot 2: the same sizing and zoom handling, with the neighbour
     * placed after the current page instead of before it.
     */
    public final void layoutThirdPage() {
        if (this.isReflowMode()) {
            return;
        }
        float scale = this.getScaleFactor();
        int fitMode = this.resolveFitMode(2, viewer.getScaledSize(2, 1.0f, viewWidth, viewHeight));
        PageSize metrics = viewer.getScaledSize(2, viewer.getSpreadScale(2) * scale, viewWidth, viewHeight);
        int width = this.computeFitWidth(fitMode, metrics);
        int height = this.computeFitHeight(fitMode, metrics);
        int pageTop = 0;
        int left;
        int top;
        if (zoomed && scale > 1.0f) {
            width = (int) (width * scale);
            height = (int) (height * scale);
            left = this.getCurrentPageLeft();
            top = this.getCurrentPageTop();
        } else if (vertical) {
            top = this.getVerticalOffset();
            // Left 0 is then raised by the cross-axis clamp to viewWidth - width when the page is
            // narrower than the view.
            left = 0;
        } else {
            left = this.getHorizontalOffset();
            top = 0;
        }
        if (vertical) {
            left = Math.max(left, viewWidth - width);
        } else {
            top = Math.max(top, viewHeight - height);
        }
        // Vertically in slide mode it goes below the current page for left-to-right content and
        // above it for right-to-left. Without slide it is bottom-aligned only for right-to-left.
        if (vertical) {
            if (this.isSlideMode()) {
                if (!this.viewer.isRightToLeft()) {
                    pageTop = this.getCurrentPageHeight() + top + settings.pageGap;
                } else {
                    pageTop = top - settings.pageGap - height;
                }
            } else if (this.viewer.isRightToLeft()) {
                pageTop = viewHeight - height;
            }
        } else {
            int pageLeft = 0;
            if (this.isSlideMode()) {
                // Starts pageGap after slot 1's right edge: width 1000, offset 0 and gap 20 give
                // 1020. Without slide mode it is placed at the view's left edge.
                pageLeft = viewer.getSpreadWidth(1) + left + settings.pageGap;
            }
            left = pageLeft;
            pageTop = top;
        }
        viewer.setSpreadBounds(2, left, pageTop, left + width, pageTop + height);
    }

    /**
     * Full relayout: places slot 1 at the top of the view, at the left edge or, for right-to-left
     * content, against the right edge, then derives both neighbours from it. The order matters
     * because layoutFirstPage and layoutThirdPage read slot 1's bounds and offsets.
     */
    public final void layoutCenterPage() {
        if (this.isReflowMode()) {
            return;
        }
        int fitMode = this.getFitMode();
        PageSize metrics = this.computeScaledSize(1.0f);
        int width = this.computeFitWidth(fitMode, metrics);
        int height = this.computeFitHeight(fitMode, metrics);
        int left = 0;
        if (this.viewer.isRightToLeft()) {
            left = viewWidth - width;
        }
        viewer.setSpreadBounds(1, left, 0, left + width, height);
        ViewerStateController viewerStateController = reader;
        if (viewerStateController != null) {
            viewerStateController.core.pageNavigator.stop();
        }
        this.layoutFirstPage();
        this.layoutThirdPage();
        this.syncState();
        // Cleared only after syncState, so refreshLayout stops forcing a full relayout.
        needsRelayout = false;
    }

    /**
     * Moves the content by dx, dy, where positive values move pages left and up. Before moving, it
     * lays out a neighbour that is about to become visible and checks whether the move turns a
     * page. It then offsets slot 1 and, in slide mode, each laid-out neighbour.
     */
    public final void scrollBy(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        int overscroll = this.getOverscrollAmount();
        // The leading neighbour is placed only when not already overscrolled toward it and the
        // move would bring the current page's leading edge inside the view. That edge is a
        // positive offset, or for right-to-left vertical paging the bottom edge above the view's
        // bottom.
        if (vertical ? (viewer.isRightToLeft() ? overscroll >= 0 : overscroll <= 0) : overscroll <= 0) {
            if (vertical) {
                int movedOffset = this.getVerticalOffset() - dy;
                if (viewer.isRightToLeft() ? this.getContentHeight() + movedOffset < viewHeight : movedOffset > 0) {
                    this.layoutFirstPage();
                }
            } else if (this.getHorizontalOffset() - dx > 0) {
                this.layoutFirstPage();
            }
        }
        // Recomputed before the mirrored trailing check, which places slot 2. Example: content
        // 1000 wide in a 1000 view with offset -10 and dx 10 gives 1000 - 20 < 1000.
        overscroll = this.getOverscrollAmount();
        if (vertical ? (viewer.isRightToLeft() ? overscroll <= 0 : overscroll >= 0) : overscroll >= 0) {
            if (vertical) {
                int movedOffset = this.getVerticalOffset() - dy;
                if (viewer.isRightToLeft() ? movedOffset > 0 : this.getContentHeight() + movedOffset < viewHeight) {
                    this.layoutThirdPage();
                }
            } else {
                int movedOffset = this.getHorizontalOffset() - dx;
                if (Math.max(viewer.getSpreadWidth(1), viewWidth) + movedOffset < viewWidth) {
                    this.layoutThirdPage();
                }
            }
        }
        // Turn checks use the offsets from before this move. In vertical mode the direction that
        // counts as forward flips for right-to-left content; a forward turn switches the core to
        // its left-pair layout and a backward turn to its right-pair layout.
        if (vertical) {
            if ((!viewer.isRightToLeft() && dy < 0 || viewer.isRightToLeft() && dy > 0) && this.canTurnPrevious(dx, dy)) {
                viewer.setRightPairLayout();
                this.onTurnedBackward();
            } else if ((!viewer.isRightToLeft() && dy > 0 || viewer.isRightToLeft() && dy < 0) && this.canTurnNext(dx, dy)) {
                viewer.setLeftPairLayout();
                this.onTurnedForward();
            }
        } else if (dx > 0 && this.canTurnNext(dx, dy)) {
            viewer.setLeftPairLayout();
            this.onTurnedForward();
        } else if (dx < 0 && this.canTurnPrevious(dx, dy)) {
            viewer.setRightPairLayout();
            this.onTurnedBackward();
        }
        // Slot 1 moves by the full delta; neighbours with width 0 have not been laid out and are
        // left alone.
        viewer.offsetSpreadBounds(1, -dx, -dy);
        if (this.isSlideMode()) {
            // Neighbouring pages only follow the movement along the paging axis.
            if (vertical) {
                dx = 0;
            } else {
                dy = 0;
            }
            if (viewer.getSpreadWidth(0) != 0) {
                viewer.offsetSpreadBounds(0, -dx, -dy);
            }
            if (viewer.getSpreadWidth(2) != 0) {
                viewer.offsetSpreadBounds(2, -dx, -dy);
            }
        }
    }

    /**
     * A double-page spread needs the settings flag, landscape orientation and the core's per-page
     * flag all at once.
     */
    public final boolean isDoublePageAt(int index) {
        return settings.spreadEnabled && orientation == Orientation.LANDSCAPE && viewer.isSpreadFlag4(index);
    }

    public final boolean isSlideMode() {
        return this.getEffectiveTransition() == PageTurnAnimation.SLIDE;
    }

    /**
     * If needsRelayout is set this runs a full layoutCenterPage; otherwise it fills only neighbour
     * slots whose width is still 0 and calls syncState only when one was filled.
     */
    public final void refreshLayout() {
        if (needsRelayout) {
            this.layoutCenterPage();
            return;
        }
        boolean changed = false;
        if (viewer.getSpreadWidth(0) == 0) {
            this.layoutFirstPage();
            changed = true;
        }
        if (viewer.getSpreadWidth(2) == 0) {
            this.layoutThirdPage();
            changed = true;
        }
        if (changed) {
            this.syncState();
        }
    }

    /**
     * Sends command byte 19 to the core and flushes it, then, if a reader is attached, brings the
     * surface in line with the new bounds.
     */
    public final void syncState() {
        viewer.checkNotDestroyed();
        // The position before the write is handed to growCommandBuffer, so a retry starts from the
        // same place.
        int position = viewer.commandBuffer.position();
        while (true) {
            try {
                viewer.commandBuffer.put((byte) 19);
            } catch (BufferOverflowException e) {
                // Enlarge the buffer and write the command again.
                viewer.growCommandBuffer(position);
                continue;
            }
            break;
        }
        viewer.flushCommandBuffer();
        ViewerStateController viewerStateController = this.reader;
        if (viewerStateController == null) {
            return;
        }
        PagedSurfaceView surface = viewerStateController.core;
        PageCurlAnimator curlController = surface.curlController;
        PageNavigator pageNavigator = surface.pageNavigator;
        PageLayout layoutManager = surface.layoutManager;
        // The layout mode, 1 for slide and 2 otherwise, is switched only while no curl or slide
        // animation is running.
        if (!curlController.isAnimating() && !surface.slideController.isRunning()) {
            boolean slide = pageNavigator.isSlideMode();
            layoutManager.setLayoutMode(slide ? 1 : 2);
        }
        SelectionHandleController handles = surface.selectionState;
        Rect rect = surface.core.getSpreadBounds(1);
        Rect previous = handles.lastBounds;
        // lastBounds always takes the new slot 1 bounds, so the next call maps the selection from
        // these.
        handles.lastBounds = rect;
        if (previous != null) {
            SelectionBounds selection = handles.selection;
            if (selection != null) {
                // Map the selection from the previous page bounds onto the current ones.
                RectF startRect = selection.startRect;
                RectF endRect = selection.endRect;
                // One scale from the width ratio is used on both axes, with each point kept
                // relative to the top-left corner. Example: previous left 0 and width 1000 with
                // new left 100 and width 2000 give scale 2, so x 300 becomes 700.
                float scale = (float) rect.width() / previous.width();
                float startLeft = rescale(startRect.left, previous.left, scale, rect.left);
                float startTop = rescale(startRect.top, previous.top, scale, rect.top);
                // Right and bottom come from the scaled width and height added to the mapped left
                // and top.
                float startRight = startRect.width() * scale + startLeft;
                float startBottom = startRect.height() * scale + startTop;
                float endLeft = rescale(endRect.left, previous.left, scale, rect.left);
                float endTop = rescale(endRect.top, previous.top, scale, rect.top);
                float endRight = endRect.width() * scale + endLeft;
                float endBottom = endRect.height() * scale + endTop;
                ArrayList quads = selection.regions;
                ArrayList<Quad> rescaled = new ArrayList<>(quads.size());
                int size = quads.size();
                for (int index = 0; index < size; index++) {
                    Quad quad = (Quad) quads.get(index);
                    float x1 = rescale(quad.p1.x, previous.left, scale, rect.left);
                    float y1 = rescale(quad.p1.y, previous.top, scale, rect.top);
                    float x2 = rescale(quad.p2.x, previous.left, scale, rect.left);
                    float y2 = rescale(quad.p2.y, previous.top, scale, rect.top);
                    float x3 = rescale(quad.p3.x, previous.left, scale, rect.left);
                    float y3 = rescale(quad.p3.y, previous.top, scale, rect.top);
                    float x4 = rescale(quad.p4.x, previous.left, scale, rect.left);
                    float y4 = rescale(quad.p4.y, previous.top, scale, rect.top);
                    rescaled.add(new Quad(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3),
                            new PointF(x4, y4), quad.tag));
                }
                // The selection is shown again with the rescaled rectangles and quads; the end
                // types, the reversed flag, the quad tags and handles.text are kept.
                handles.show(handles.text, new SelectionBounds(new RectF(startLeft, startTop, startRight, startBottom),
                        new RectF(endLeft, endTop, endRight, endBottom), selection.startType, selection.endType,
                        selection.reversed, rescaled));
            }
        }
        layoutManager.scale = pageNavigator.getScaleFactor();
        layoutManager.updateRegions();
        ScrollBoundsClamper scrollBoundsClamper = surface.pageTurnDetector;
        // The turn counter from onTurnedForward and onTurnedBackward is cleared whenever the
        // surface's navigator reports no overscroll.
        if (((PagedSurfaceView) scrollBoundsClamper.view).pageNavigator.getOverscrollAmount() == 0) {
            scrollBoundsClamper.scrollOffset = 0;
        }
    }

    /**
     * Clamps an x position to the current page's content area: margins and a one-unit inset are
     * scaled by zoom times display density and shifted by the horizontal offset. For a spread
     * (slot 1 flag 8), each outer edge is enforced only on a side that clampStart or clampEnd
     * allows, and a gutter around the middle is kept free.
     */
    public final float clampHorizontalOffset(float x, float origin) {
        boolean spread = viewer.isSpreadFlag8(1);
        boolean rightToLeft = viewer.isRightToLeft();
        viewer.checkNotDestroyed();
        boolean hasLeftPage = viewer.leftPage >= 0;
        viewer.checkNotDestroyed();
        boolean hasFocusPage = viewer.focusPage >= 0;
        // clampStart depends on focusPage for right-to-left content and on leftPage for
        // left-to-right; clampEnd swaps them.
        boolean clampStart = rightToLeft && hasFocusPage || !rightToLeft && hasLeftPage;
        boolean clampEnd = rightToLeft && hasLeftPage || !rightToLeft && hasFocusPage;
        int offset = this.getHorizontalOffset();
        float density = viewer.displayDensity;
        float unit = this.getScaleFactor() * density;
        float startMargin = settings.marginLeft * unit;
        float offsetValue = offset;
        float minX = startMargin + offsetValue + unit;
        if (x < minX && (!spread || clampStart)) {
            return minX;
        }
        int contentWidth = Math.max(viewer.getSpreadWidth(1), viewWidth);
        float endMargin = settings.marginRight * unit;
        float widthValue = contentWidth;
        float maxX = widthValue - endMargin + offsetValue - unit;
        if (x > maxX && (!spread || clampEnd)) {
            return maxX;
        }
        // When clampStart is false any x before gutterEnd becomes gutterEnd, and when clampEnd is
        // false any x after gutterStart becomes gutterStart. Otherwise an x inside the gutter
        // snaps to the side where origin lies. Example: width 1000, offset 0, unit 2 and margins
        // 10 give gutterStart 478 and gutterEnd 522, so x 500 with origin 300 returns 478.
        if (spread) {
            float half = widthValue / 2.0f;
            float center = half + offsetValue;
            float gutterStart = half - endMargin + offsetValue - unit;
            float gutterEnd = half + startMargin + offsetValue + unit;
            if (clampStart || !(x < gutterEnd)) {
                if (clampEnd || !(x > gutterStart)) {
                    if (!(x > gutterStart) || !(x < gutterEnd)) {
                        return x;
                    }
                    if (!(origin < center)) {
                        return gutterEnd;
                    }
                }
                return gutterStart;
            }
            return gutterEnd;
        }
        return x;
    }

    /**
     * Keeps y between the top and bottom margins of the content height, each scaled by zoom times
     * density, shifted by the vertical offset and pulled one unit inward. Example: offset 0, unit
     * 2, margins 10 and height 800 give the range 22 to 778.
     */
    public final float clampVerticalOffset(float y) {
        int offset = this.getVerticalOffset();
        float density = viewer.displayDensity;
        float unit = this.getScaleFactor() * density;
        float topMargin = settings.marginTop * unit;
        float offsetValue = offset;
        float minY = topMargin + offsetValue + unit;
        if (y < minY) {
            return minY;
        }
        return Math.min(y, this.getContentHeight() - settings.marginBottom * unit + offsetValue - unit);
    }

    /**
     * Vertical paging reads flagBit14 and flagBit15 swapped relative to horizontal paging for
     * left-to-right content, and in the same pairing for right-to-left. Each of these checks
     * returns false on the other axis.
     */
    public final boolean canScrollPrevVertical() {
        if (!vertical) {
            return false;
        }
        if (viewer.isRightToLeft()) {
            viewer.checkNotDestroyed();
            return viewer.flagBit14;
        }
        viewer.checkNotDestroyed();
        return viewer.flagBit15;
    }

    public final boolean canScrollPrevHorizontal() {
        if (vertical) {
            return false;
        }
        viewer.checkNotDestroyed();
        return viewer.flagBit14;
    }

    public final boolean canScrollNextHorizontal() {
        if (vertical) {
            return false;
        }
        viewer.checkNotDestroyed();
        return viewer.flagBit15;
    }

    public final boolean canScrollNextVertical() {
        if (!vertical) {
            return false;
        }
        if (viewer.isRightToLeft()) {
            viewer.checkNotDestroyed();
            return viewer.flagBit15;
        }
        viewer.checkNotDestroyed();
        return viewer.flagBit14;
    }

    /**
     * Falls back to SLIDE when curl is requested with vertical paging, in reflow mode, when
     * zoomed, when the page overflows the view on either axis, or when overscrolled; only
     * otherwise is pageTransition used.
     */
    public final PageTurnAnimation getEffectiveTransition() {
        if ((vertical && pageTransition == PageTurnAnimation.CURL || this.isReflowMode()) || this.getScaleFactor() != 1.0f || this.getMinHorizontalOffset() < 0 || this.getMinVerticalOffset() < 0 || this.getOverscrollAmount() != 0) {
            return PageTurnAnimation.SLIDE;
        }
        return pageTransition;
    }

    /**
     * True only in slide mode with the page within its scroll range on the paging axis, and then
     * only when the fling is not mainly along that axis or the page still has room to move the way
     * it points. Example: horizontal, offset -200, minimum -500 and velocityX 3000 over velocityY
     * 100 give true; at offset 0 the same fling gives false.
     */
    public final boolean isFlingPageTurn(float velocityX, float velocityY) {
        if (this.isSlideMode()) {
            int horizontalOffset = this.getHorizontalOffset();
            int minHorizontalOffset = this.getMinHorizontalOffset();
            int verticalOffset = this.getVerticalOffset();
            int minVerticalOffset = this.getMinVerticalOffset();
            if (vertical
                    ? verticalOffset <= 0 && verticalOffset >= minVerticalOffset
                    : horizontalOffset <= 0 && horizontalOffset >= minHorizontalOffset) {
                float absX = Math.abs(velocityX);
                float absY = Math.abs(velocityY);
                if ((vertical ? !(absX < absY) : !(absX > absY))
                        || (vertical
                            ? (velocityY > 0.0f ? verticalOffset < 0 : verticalOffset > minVerticalOffset)
                            : (velocityX > 0.0f ? horizontalOffset < 0 : horizontalOffset > minHorizontalOffset))) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int getCurrentPageHeight() {
        viewer.checkNotDestroyed();
        return viewer.spreadBounds[1].height();
    }

    public final PageSize computeScaledSize(float scale) {
        int width = viewWidth;
        int height = viewHeight;
        return viewer.getScaledSize(1, scale, width, height);
    }

    public final int getFitMode() {
        return this.resolveFitMode(1, this.computeScaledSize(1.0f));
    }

    public final int getCurrentPageLeft() {
        viewer.checkNotDestroyed();
        return viewer.spreadBounds[1].left;
    }

    public final int getCurrentPageTop() {
        viewer.checkNotDestroyed();
        return viewer.spreadBounds[1].top;
    }

    public final int getContentHeight() {
        return Math.max(this.getCurrentPageHeight(), viewHeight);
    }

    /**
     * Mode 2 fits the page to the view width and lets the height grow past the view; mode 3 and
     * every other mode give the view height. Example: a 1000 by 800 view and a 500 by 1000 page
     * give scale 2 and height 2000.
     */
    public final int computeFitHeight(int fitMode, PageSize metrics) {
        if (fitMode == 3) {
            return viewHeight;
        }
        if (fitMode == 2) {
            float scale = (float) viewWidth / metrics.width;
            return (int) Math.max(metrics.height * scale, viewHeight);
        }
        return viewHeight;
    }

    /**
     * Mode 3 fits to the view height and lets the width grow: a 1000 by 800 view and a 2000 by
     * 1000 page give scale 0.8 and width 1600; a result narrower than the view is raised to the
     * view width.
     */
    public final int computeFitWidth(int fitMode, PageSize metrics) {
        if (fitMode == 3) {
            float scale = (float) viewHeight / metrics.height;
            return (int) Math.max(metrics.width * scale, viewWidth);
        }
        if (fitMode == 2) {
            return viewWidth;
        }
        return viewWidth;
    }

    /**
     * Returns part of slot 1's rectangle for the region: ordinal 1 gives the left half, 2 the
     * whole page and 3 the right half. Ordinal 0, reflow mode and a rectangle wholly outside the
     * view all give null.
     */
    public final RectF getCornerRect(PageSpread region) {
        if (!this.isReflowMode()) {
            Rect rect = viewer.getSpreadBounds(1);
            float scale = this.getScaleFactor();
            PageSize metrics = this.computeScaledSize(viewer.getSpreadScale(1) * scale);
            float pageWidth = viewer.getSpreadWidth(1);
            float pageHeight = this.getCurrentPageHeight();
            float insetX;
            float insetY;
            // Only fit mode 1 centres the content inside the page rectangle, so only then are the
            // insets half the spare width and height; a page 1000 wide with content 800 gives
            // insetX 100.
            if (this.getFitMode() == 1) {
                float width = metrics.width;
                if (width < pageWidth) {
                    insetX = (pageWidth - width) / 2.0f;
                } else {
                    insetX = 0.0f;
                }
                float height = metrics.height;
                if (height < pageHeight) {
                    insetY = (pageHeight - height) / 2.0f;
                } else {
                    insetY = 0.0f;
                }
            } else {
                insetX = 0.0f;
                insetY = 0.0f;
            }
            int ordinal = region.ordinal();
            if (ordinal != 0) {
                float left;
                float top;
                float right;
                int bottom;
                switch (ordinal) {
                    case 1:
                        left = rect.left + insetX;
                        top = rect.top + insetY;
                        right = rect.centerX();
                        bottom = rect.bottom;
                        break;
                    case 2:
                        left = rect.left + insetX;
                        top = rect.top + insetY;
                        right = rect.right - insetX;
                        bottom = rect.bottom;
                        break;
                    case 3:
                        left = rect.centerX();
                        top = rect.top + insetY;
                        right = rect.right - insetX;
                        bottom = rect.bottom;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                // Half regions split at the rectangle's centre, so only their outer side gets the
                // horizontal inset.
                float bottomEdge = bottom - insetY;
                if (left < viewWidth && top < viewHeight && right > 0.0f && bottomEdge > 0.0f) {
                    return new RectF(left, top, right, bottomEdge);
                }
            }
        }
        return null;
    }

    /**
     * Zero when the page fits the view, otherwise negative by the overflow: page width 1500 in a
     * 1000 view gives -500, the furthest left the offset may go.
     */
    public final int getMinHorizontalOffset() {
        return viewWidth - Math.max(viewer.getSpreadWidth(1), viewWidth);
    }

    public final int getMinVerticalOffset() {
        return viewHeight - this.getContentHeight();
    }

    /**
     * Positive by how far the offset is past 0, negative by how far it is below the minimum,
     * otherwise 0; offset -700 with minimum -500 gives -200.
     */
    public final int getOverscrollAmount() {
        if (vertical) {
            int offset = this.getVerticalOffset();
            if (offset > 0) {
                return offset;
            }
            int minOffset = this.getMinVerticalOffset();
            if (offset < minOffset) {
                return offset - minOffset;
            }
            return 0;
        }
        int offset = this.getHorizontalOffset();
        if (offset > 0) {
            return offset;
        }
        int minOffset = this.getMinHorizontalOffset();
        if (offset < minOffset) {
            return offset - minOffset;
        }
        return 0;
    }

    /**
     * Measures slot 1's left edge from where a page narrower than the view would be centred: width
     * 600 in a 1000 view gives centring 200, so left 200 is offset 0. An empty slot gives 0.
     */
    public final int getHorizontalOffset() {
        int width = viewer.getSpreadWidth(1);
        if (width == 0) {
            return 0;
        }
        int centering = (Math.max(width, viewWidth) - width) / 2;
        return this.getCurrentPageLeft() - centering;
    }

    /**
     * Same measurement for the top edge, using the current page height and view height.
     */
    public final int getVerticalOffset() {
        int height = this.getCurrentPageHeight();
        if (height == 0) {
            return 0;
        }
        int centering = (Math.max(height, viewHeight) - height) / 2;
        return this.getCurrentPageTop() - centering;
    }

    /**
     * Chooses a fit mode for slot index: 1 fills the view, 2 fits the view width and 3 fits the
     * view height, as computeFitWidth and computeFitHeight apply them. The choice combines the
     * slot's alignment, two bits of fittingSpread checked against the view orientation,
     * double-page status, and the page shape against the view shape.
     */
    public final int resolveFitMode(int index, PageSize metrics) {
        viewer.checkNotDestroyed();
        if (index < 0 || 3 <= index) {
            throw new IllegalArgumentException();
        }
        // Bits 7 and 8 of fittingSpread; values 2 and 3 are matched against portrait and landscape
        // below.
        int pageOrientation = viewer.spreadStates[index].fittingSpread >> 7 & 3;
        int alignment = viewer.getSpreadAlignment(index);
        float width = metrics.width;
        float height = metrics.height;
        float frameWidth = viewWidth;
        float frameHeight = viewHeight;
        // narrower means the page's width-to-height ratio is below the view's, and flatter means
        // its height-to-width ratio is below the view's. A page with exactly the view's shape sets
        // neither.
        boolean narrower = width / height < frameWidth / frameHeight;
        boolean flatter = height / width < frameHeight / frameWidth;
        // Alignment 1 gives mode 2 only for a double page, else 1.
        if (alignment == 1) {
            if (!this.isDoublePageAt(index)) {
                return 1;
            }
        } else {
            Orientation orientation = this.orientation;
            if (orientation == Orientation.PORTRAIT && pageOrientation == 2) {
                return 1;
            }
            // A landscape view with value 3 takes the same double-page test. Otherwise alignment 2
            // gives 3 for a page no narrower than the view and, for a narrower one, 2 if double
            // else 1. Alignment 3 always gives 2, alignment 4 goes by shape, and the rest give 1.
            if (orientation != Orientation.LANDSCAPE || pageOrientation != 3) {
                if (alignment != 2) {
                    if (alignment == 3) {
                        return 2;
                    }
                    if (alignment == 4) {
                        if (narrower) {
                            return 2;
                        }
                        if (flatter) {
                            return 3;
                        }
                    }
                    return 1;
                }
                if (narrower) {
                    if (this.isDoublePageAt(index)) {
                        return 2;
                    }
                    return 1;
                }
                return 3;
            }
            if (!this.isDoublePageAt(index)) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Current zoom of slot 1, taken as the larger of its width and height ratios to the fitted
     * size at its spread scale: fitted width 1000 and current width 2000 give 2. Reflow mode
     * always reports 1.
     */
    public final float getScaleFactor() {
        if (this.isReflowMode()) {
            return 1.0f;
        }
        int fitMode = this.getFitMode();
        PageSize metrics = this.computeScaledSize(viewer.getSpreadScale(1));
        return Math.max((float) viewer.getSpreadWidth(1) / this.computeFitWidth(fitMode, metrics),
                (float) this.getCurrentPageHeight() / this.computeFitHeight(fitMode, metrics));
    }

    public final boolean isReflowMode() {
        viewer.checkNotDestroyed();
        // Reflow covers display modes 1 and 2.
        if (viewer.displayMode != 1) {
            viewer.checkNotDestroyed();
            if (viewer.displayMode != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirror of canTurnNext for the leading edge. Horizontally it is true when the left edge minus
     * half the gap is left of the centre before the move and at or right of it after: centre 500,
     * gap 20, offset 480 and dx -40 move 470 to 510.
     */
    public final boolean canTurnPrevious(int dx, int dy) {
        int halfSpacing = settings.pageGap / 2;
        if (vertical) {
            int center = viewHeight / 2;
            int offset = this.getVerticalOffset();
            int movedOffset = offset - dy;
            int contentHeight = this.getContentHeight();
            // Right-to-left vertical paging uses the bottom edge moving up past the centre.
            if (viewer.isRightToLeft()) {
                return offset + contentHeight + halfSpacing >= center && movedOffset + contentHeight + halfSpacing < center;
            }
            return offset - halfSpacing < center && movedOffset - halfSpacing >= center;
        }
        int center = viewWidth / 2;
        int offset = this.getHorizontalOffset();
        return offset - halfSpacing < center && offset - dx - halfSpacing >= center;
    }

    /** Stops a running scroll where it is. */
    public final void stop() {
        scroller.horizontal.finished = true;
        scroller.vertical.finished = true;
    }

    /** Maps v from bounds at oldOrigin to bounds scaled by scale at newOrigin. */
    private static float rescale(float v, float oldOrigin, float scale, float newOrigin) {
        return (v - oldOrigin) * scale + newOrigin;
    }
}
