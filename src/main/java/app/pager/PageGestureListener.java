/*
 * Turns touch gestures on the pager into scrolling, flinging, page changes and tap callbacks.
 * onDown decides per gesture whether the first movement may pick a locked axis, and
 * lockedDirection carries that choice through onScroll and onFling. Scrolls and flings are ignored
 * while the layout is not ready or the animator runs. Otherwise they move continuously in
 * scroll-transition mode, move within a zoomed sheet, or drag or switch sheets as SwipeMode and
 * ScrollMode allow. Taps are hit-tested by the view's HitTestDelegate and forwarded to the page's
 * TapGestureHandler.
 */
package app.pager;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talbeza.bookreader.BookPageView;

import app.reader.page.HitTestDelegate;
import app.reader.page.TapEvent;
import app.reader2.BaseViewerActivity;
import app.reader2.TapGestureHandler;
import jp.welvimex.android.mars.core.PagedSurfaceView;

// Detectors for taps, flicks and page-transition swipe gestures.

public final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PagerView view; public int lockedDirection;

    public PageGestureListener(PagerView view) { this.view = view; }

    /** Classify direction into 1=ambiguous, 2=horizontal, 3=vertical. */
    public static int dominantDirection(float dx, float dy) {
        float ax = Math.abs(dx);
        float ay = Math.abs(dy);
        // One axis must exceed twice the other. For example, dx 30 with dy 10 gives 2, while dx 30
        // with dy 20 gives 1 because 30 is not above 40.
        if (ax > ay * 2.0f) return 2;
        if (ay > ax * 2.0f) return 3;
        return 1;
    }

    @Override public boolean onDown(MotionEvent ev) {
        SheetLayout pager = view.pager;
        // Only allow scroll-lock when zoomed in (pinch to zoom)
        lockedDirection = PagerView.isViewReady(pager) && pager.getScale() != 1f ? 0 : 1;
        // A value of 0 means the axis is not yet chosen. A value of 1 acts as no lock, since the
        // lock step zeroes an axis only for 2 or 3.
        return super.onDown(ev);
    }

    @Override public boolean onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float deltaX, float deltaY) {
        // Only the first scroll event of a gesture picks the axis; later events keep it until the
        // next onDown.
        if (lockedDirection == 0) {
            lockedDirection = dominantDirection(deltaX, deltaY);
        }
        PagerView view = this.view;
        if (view.lockScrollDirection) {
            if (lockedDirection == 2)
                deltaY = 0f;
            else if (lockedDirection == 3)
                deltaX = 0f;
        }

        SheetLayout sheetLayout = view.pager;
        if (!PagerView.isViewReady(sheetLayout) || view.animator.isRunning()) {
            // Calculating layout or animating. ignore scroll
            return true;
        } else if (view.isScrollTransition()) {
            view.scrollBy(deltaX, deltaY);
        } else if (sheetLayout.canOverScroll(-deltaX, -deltaY)) {
            // Can scroll inside a sheet. No need to change the sheet.
            float cx = sheetLayout.getCenterOffsetX();
            float cy = sheetLayout.getCenterOffsetY();
            // The offset moves opposite to the finger delta and is clamped to the sheet's bounds.
            sheetLayout.clampCenterOffset(cx - deltaX, cy - deltaY, true);
            sheetLayout.tiles[4].notifyVisibleLoads(false);
            view.requestRender();
        } else if ((view.pageChangingGesture == SwipeMode.FLICK_AND_SWIPE || view.pageChangingGesture == SwipeMode.SWIPE)
                && view.pageTransitionAnimation != ScrollMode.NONE) {
            // Cannot scroll further. Let's drag the sheet.
            float currentScroll = sheetLayout.getCurrentScrollPosition();
            float scrollDelta = view.verticalScroll ? deltaY : deltaX;
            // Sheets rest at scroll position 0. With currentScroll 20 and a delta of 30, the
            // position would reach -10, so the delta becomes 20 and the sheet stops at 0.
            if (currentScroll > 0 && currentScroll - scrollDelta < 0 ||
                    currentScroll < 0 && currentScroll - scrollDelta > 0) {
                // Don't drag past the resting position of the sheet.
                if (view.verticalScroll) 
                    deltaY = currentScroll;
                else
                    deltaX = currentScroll;
            }
            view.scrollBy(deltaX, deltaY);
        }
        // Visible pages are rechecked after every scroll event, including the ones ignored above.
        view.drawingAreaChangedNotifier.updateLinks();
        return true;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent lastEvent, float velocityX, float velocityY) {
        PagerView view = this.view;
        int maxFlingVelocity = view.maxFlingVelocity;

        // A fling with no earlier scroll in the gesture picks the axis from its velocity.
        if (lockedDirection == 0) {
            lockedDirection = dominantDirection(velocityX, velocityY);
        }
        if (view.lockScrollDirection) {
            if (lockedDirection == 2)
                velocityY = 0f;
            else if (lockedDirection == 3)
                velocityX = 0f;
        }

        boolean cancel = false;
        boolean abortTransition = false;
        SheetLayout sheetLayout = view.pager;
        if (!PagerView.isViewReady(sheetLayout) || view.animator.isRunning()) {
        } else if (view.isScrollTransition()) {
            // When isFlingVertical is false, neither flag is set and the fling goes through. In
            // vertical mode, a positive velocityY at the start reports the start and a negative
            // one at the end reports the end. Horizontal mode uses velocityX the same way, with
            // the signs swapped for right-to-left layouts.
            if (!view.isFlingVertical(velocityX, velocityY)) {
            } else if (view.verticalScroll) {
                cancel = velocityY > 0 && view.isAtStart();
                abortTransition = velocityY < 0 && view.isAtEnd();
            } else if (sheetLayout.isRightToLeft) {
                cancel = velocityX < 0 && view.isAtStart();
                abortTransition = velocityX > 0 && view.isAtEnd();
            } else {
                cancel = velocityX > 0 && view.isAtStart();
                abortTransition = velocityX < 0 && view.isAtEnd();
            }
            if (cancel)
                view.notifyStartReached(true);
            else if (abortTransition)
                view.notifyEndReached(true);
            else
                view.fling(velocityX, velocityY);
        } else if (sheetLayout.canOverScroll(velocityX, velocityY)) {
            view.fling(velocityX, velocityY);
        } else if ((view.pageChangingGesture == SwipeMode.FLICK_AND_SWIPE || view.pageChangingGesture == SwipeMode.FLICK)
                && view.isFlingVertical(velocityX, velocityY)
                && (view.verticalScroll || !(Math.abs(velocityX) / maxFlingVelocity < 0.1))
                && (!view.verticalScroll || !(Math.abs(velocityY) / maxFlingVelocity < 0.1))) {
            float currentScroll = sheetLayout.getScrollXOffset();
            float nextScroll = sheetLayout.getScrollYOffset();
            int newPageNumber = sheetLayout.getCurrentSheetIndex();
            // A sheet at rest moves by one in the fling direction. For right-to-left horizontal
            // layouts, a zero or negative velocityX counts as going back.
            if (currentScroll == 0 && nextScroll == 0) {
                boolean shouldGoPrevious = (view.verticalScroll ? velocityY > 0 :
                        sheetLayout.isRightToLeft ? !(velocityX > 0) : velocityX > 0);
                newPageNumber += (shouldGoPrevious ? -1 : 1);
            } else if (currentScroll > 0 && velocityX > 0 || nextScroll > 0 && velocityY > 0) {
                // The previous sheet is visible.
                boolean willReachPreviousSheet = (!view.verticalScroll && sheetLayout.isRightToLeft);
                newPageNumber += willReachPreviousSheet ? 1 : -1;
            } else if (currentScroll < 0 && velocityX < 0 || nextScroll < 0 && velocityY < 0) {
                // The next sheet is visible.
                boolean willReachNextSheet = !view.verticalScroll && sheetLayout.isRightToLeft;
                newPageNumber += willReachNextSheet ? -1 : 1;
            }
            // When the sheet is displaced but the fling points back toward rest, no branch changes
            // newPageNumber, so scrollToPage gets the current sheet.
            if (newPageNumber >= sheetLayout.getSheetCount())
                view.notifyEndReached(true);
            else if (newPageNumber < 0)
                view.notifyStartReached(true);
            else {
                // With ScrollMode.NONE the change uses a duration of 0 instead of
                // slideAnimationDuration.
                view.scrollToPage(newPageNumber, view.pageTransitionAnimation != ScrollMode.NONE ? view.slideAnimationDuration : 0);
            }
        }
        return true;
    }

    /**
     * The long press reaches the surface view only if the viewer is interactive and touch is
     * unlocked. The lock is checked again after hideMenu runs.
     */
    @Override public void onLongPress(MotionEvent ev) {
        ViewListener tapListener = view.tapListener;
        if (tapListener != null) {
            BookPageView pageView = ((HitTestDelegate) tapListener).view;
            Object tapHandler = pageView.tapEventListener;
            if (tapHandler != null) {
                float x = ev.getX();
                // The event coordinates are copied before hideMenu runs.
                float y = ev.getY();
                BaseViewerActivity viewer = ((TapGestureHandler) tapHandler).viewer;
                if (viewer.hasOpenBook() && !viewer.pageView.isMediaPlaying()) {
                    viewer.hideMenu();
                    BookPageView bookPageView = viewer.pageView;
                    if (!bookPageView.isMediaPlaying()) {
                        PointF point = new PointF(x, y);
                        PagedSurfaceView surfaceView = bookPageView.pagedSurfaceView;
                        if (surfaceView != null) {
                            surfaceView.handleLongPress(point.x, point.y);
                        }
                    }
                }
            }
        }
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent ev) {
        ViewListener tapListener = view.tapListener;
        if (tapListener != null) {
            HitTestDelegate delegate = (HitTestDelegate) tapListener;
            Object pageTapListener = delegate.view.tapEventListener;
            if (pageTapListener != null) {
                // The tap is hit-tested at the event position before the handler sees it. True is
                // returned even when no listener takes the tap, so the detector treats the event
                // as handled.
                TapEvent tapEvent = delegate.hitTest(ev.getX(), ev.getY());
                ((TapGestureHandler) pageTapListener).onSingleTap(tapEvent);
            }
        }
        return true;
    }

    @Override public boolean onDoubleTap(MotionEvent ev) {
        ViewListener tapListener = view.tapListener;
        if (tapListener != null) {
            HitTestDelegate delegate = (HitTestDelegate) tapListener;
            Object pageTapListener = delegate.view.tapEventListener;
            if (pageTapListener != null) {
                // Double taps follow the same path as single taps but reach onDoubleTap.
                TapEvent tapEvent = delegate.hitTest(ev.getX(), ev.getY());
                ((TapGestureHandler) pageTapListener).onDoubleTap(tapEvent);
            }
        }
        return true;
    }
}
