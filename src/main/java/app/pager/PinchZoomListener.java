/*
 * Applies pinch zoom from a ScaleGestureDetector to the PagerView's SheetLayout. onScaleBegin
 * refuses the gesture unless the view is ready, the centre tile is loaded, the current page is not
 * blank and no animation runs. Outside scroll transition mode it also requires a scroll position
 * within ±30, and it records the starting scale and focus offset. onScale clamps the new scale to
 * [1, maxScale] and changes the zoom under SheetLayout.LOCK so the content under the fingers stays
 * put. It then loads tiles and requests a render. onScaleEnd hands the finished gesture to the
 * overlay updater.
 */
package app.pager;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.reader.page.PageEventHandler;
import app.reader.page.PageViewHelper;

import com.talbeza.bookreader.BookPageView;

public final class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * This holds the sheet scale at gesture start. In page mode, onScale divides the new scale by
     * it.
     */
    public float edgeRatio;
    public final PagerView view;
    /**
     * This holds the vector from the gesture focus to the sheet's centre offset, captured in
     * onScaleBegin.
     */
    public final PointF startFocus = new PointF();

    public PinchZoomListener(PagerView pagerView) {
        this.view = pagerView;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        PagerView pagerView = this.view;
        SheetLayout sheetLayout = pagerView.pager;
        // Returning false from onScaleBegin makes the detector ignore the rest of this gesture.
        if (!PagerView.isViewReady(sheetLayout) || !sheetLayout.isCenterTileLoaded() || sheetLayout.isBlankSheet(this.view.getCurrentPageIndex()) || this.view.animator.isRunning()) {
            return false;
        }
        if (!this.view.isScrollTransition()) {
            float currentScrollPosition = sheetLayout.getCurrentScrollPosition();
            if (currentScrollPosition > 30.0f || currentScrollPosition < -30.0f) {
                return false;
            }
            this.view.scrollBy(currentScrollPosition, currentScrollPosition);
            // Begin and scale share state here. The centre is later placed at focus + startFocus ×
            // (newScale / edgeRatio). For example, with startFocus.x = 100, edgeRatio 1, new scale
            // 2 and focus x 300, the centre x becomes 500.
            this.edgeRatio = sheetLayout.getScale();
            this.startFocus.set(sheetLayout.getCenterOffsetX() - scaleGestureDetector.getFocusX(), sheetLayout.getCenterOffsetY() - scaleGestureDetector.getFocusY());
        }
        PageViewHost pageViewHost = pagerView.pinchGestureListener;
        if (pageViewHost != null) {
            pagerView.getZoomScale();
            BookPageView pageView = ((PageViewHelper) pageViewHost).view;
            if (pageView.eventHandler != null) {
                MotionEvent lastTouchEvent = pageView.lastMultiTouchEvent;
                if (lastTouchEvent != null) {
                    PageViewHelper.pointerPositions(lastTouchEvent);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        SheetLayout sheetLayout = this.view.pager;
        // Returning true tells the detector the event was handled, so the movement made while not
        // ready is discarded rather than accumulated.
        if (!PagerView.isViewReady(sheetLayout) || !sheetLayout.isCenterTileLoaded() || this.view.animator.isRunning()) {
            return true;
        }
        float scale = sheetLayout.getScale();
        float scaleFactor = scale * scaleGestureDetector.getScaleFactor();
        PagerView pagerView = this.view;
        // A pinch that pushes past a limit already reached changes nothing. For example, with
        // maxScale 4, current scale 4 and a factor of 1.1 (4.4), the method returns early.
        if ((scaleFactor > pagerView.maxScale && sheetLayout.getScale() == pagerView.maxScale) || (scaleFactor < 1.0f && sheetLayout.getScale() == 1.0f)) {
            return true;
        }
        float f = pagerView.maxScale;
        if (scaleFactor > f) {
            scaleFactor = f;
        }
        float f2 = scaleFactor < 1.0f ? 1.0f : scaleFactor;
        // SheetLayout.LOCK guards scroll, zoom and tile state against other code that uses the
        // same lock.
        synchronized (SheetLayout.LOCK) {
            if (pagerView.isScrollTransition()) {
                // The focus is turned into a position relative to the scroll and shifted along the
                // active axis by findScrollForPosition. The scroll is then scaled about that
                // point. With a ratio of 2 and f3 = -100, the new x is -100 - (-200) = 100.
                float f3 = sheetLayout.scrollX - scaleGestureDetector.getFocusX();
                float f4 = sheetLayout.scrollY - scaleGestureDetector.getFocusY();
                float findScrollForPosition = sheetLayout.findScrollForPosition(f3, f4);
                if (pagerView.verticalScroll) {
                    f4 += findScrollForPosition;
                } else {
                    f3 = (f3 - findScrollForPosition) + pagerView.viewSize.width;
                }
                float scale2 = f2 / sheetLayout.getScale();
                sheetLayout.setZoomScale(f2);
                sheetLayout.scrollToPosition(f3 - (f3 * scale2), f4 - (scale2 * f4));
                sheetLayout.setTilesEnabled(true);
            } else {
                float f6 = this.startFocus.x;
                float f7 = f2 / this.edgeRatio;
                float focusX = (f6 * f7) + scaleGestureDetector.getFocusX();
                float f8 = (this.startFocus.y * f7) + scaleGestureDetector.getFocusY();
                sheetLayout.setZoomScale(f2);
                // Passing true to clampCenterOffset follows the page-mode path; only the tile at
                // index 4 is then notified. Scroll mode re-enables tiles instead.
                sheetLayout.clampCenterOffset(focusX, f8, true);
                sheetLayout.tiles[4].notifyVisibleLoads(true);
            }
            sheetLayout.loadAdjacentTiles();
        }
        this.view.requestRender();
        // Links are updated after every applied zoom step.
        this.view.drawingAreaChangedNotifier.updateLinks();
        PageViewHost pageViewHost = this.view.pinchGestureListener;
        if (pageViewHost == null) {
            return true;
        }
        this.view.getZoomScale();
        PageEventHandler eventHandler = ((PageViewHelper) pageViewHost).view.eventHandler;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        OverlayUpdater overlayUpdater = this.view.pageManipulationCompleteNotifier;
        // zoomInIfNeeded runs before updateOverlay, so the overlay is refreshed after any final
        // zoom change.
        overlayUpdater.zoomInIfNeeded();
        overlayUpdater.updateOverlay();
        PageViewHost pageViewHost = this.view.pinchGestureListener;
        if (pageViewHost == null) {
            return;
        }
        this.view.getZoomScale();
        BookPageView pageView = ((PageViewHelper) pageViewHost).view;
        if (pageView.eventHandler != null) {
            MotionEvent lastTouchEvent = pageView.lastMultiTouchEvent;
            if (lastTouchEvent != null) {
                PageViewHelper.pointerPositions(lastTouchEvent);
            }
        }
    }
}
