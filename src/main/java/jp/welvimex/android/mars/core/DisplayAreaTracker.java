/*
 * Works out which share of each visible page is on screen and, when that changes, passes the
 * result to the viewer activity. updateDisplayedRects builds up to two PageStatus entries from the
 * navigator's corner rects for the two spread slots. It then compares them and the zoom scale with
 * the values kept from the previous call. A zoom change is reported through the scale listener;
 * otherwise a different count, page index or displayed area goes through the scroll listener.
 * Either route stores sorted page rects on the activity, reloads fixed-layout books and schedules
 * the orientation helper.
 */
package jp.welvimex.android.mars.core;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.reader.page.HitTestDelegate;
import app.reader.page.PageLoadListener;
import app.reader.page.PageRect;
import app.reader.page.StateListener;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentSettings;
import app.reader2.ViewerBinder;
import app.reader2.ViewerCallbackBinder;

public final class DisplayAreaTracker {
    public boolean pending;

    @NonNull
    public final PagedSurfaceView viewer;

    /**
     * Entries from the previous call; null before the first call, and in that case an unchanged
     * scale still counts as a change.
     */
    public ArrayList<PageStatus> lastRects;
    /**
     * Zoom scale from the previous call; it starts at 0, so the first call with a nonzero scale
     * takes the zoom branch.
     */
    public float lastZoomScale;

    public DisplayAreaTracker(@NonNull PagedSurfaceView viewer) {
        this.viewer = viewer;

        this.lastRects = null;
        this.lastZoomScale = 0;
    }

    public final void updateDisplayedRects() {
        RectChangeListener listener = this.viewer.pageManipulationCompleteListener;
        // With no listener, nothing is computed and the remembered values stay as they were, so a
        // later call compares against older state.
        if (listener == null) {
            return;
        }

        PageNavigator layout = this.viewer.pageNavigator;
        ArrayList<PageStatus> rects = new ArrayList<>();
        ViewerCore core = layout.viewer;
        // The core is checked before each field read, so a destroyed core fails here rather than
        // yielding page data.
        core.checkNotDestroyed();
        // A null rect means that slot shows nothing, so the list can hold zero, one or two
        // entries.
        RectF firstArea = layout.getCornerRect(core.pageSpread);
        if (firstArea != null) {
            core.checkNotDestroyed();
            rects.add(new PageStatus(core.firstPage, layout.viewWidth, layout.viewHeight, firstArea));
        }
        core.checkNotDestroyed();
        RectF secondArea = layout.getCornerRect(core.pageSpreadAlt);
        if (secondArea != null) {
            core.checkNotDestroyed();
            rects.add(new PageStatus(core.secondPage, layout.viewWidth, layout.viewHeight, secondArea));
        }

        float zoomScale = this.viewer.getZoomScale();
        // Exact float comparison: any difference in scale counts as a zoom change and skips the
        // per-page comparison.
        if (zoomScale != this.lastZoomScale) {
            HitTestDelegate helper = (HitTestDelegate) listener;
            StateListener listener1 = helper.view.scaleListener;
            if (listener1 != null) {
                PageRect[] pageRects = HitTestDelegate.buildSortedRects(rects);
                BaseViewerActivity activity = ((ViewerBinder) listener1).viewer;
                activity.pageRects = pageRects;
                ContentSettings settings = activity.viewerParams;
                if (settings != null && settings.isFixedLayout()) {
                    activity.reloadBook();
                }
                // The rects are stored even when the book is not fixed-layout, and the update is
                // scheduled either way.
                activity.orientationHelper.runAfterDelay(0L);
            }
        } else {
            // A different entry count, e.g. two slots before and one now, counts as a change
            // without comparing the entries.
            if (this.lastRects == null || rects.size() != this.lastRects.size()) {
                HitTestDelegate helper = (HitTestDelegate) listener;
                PageLoadListener listener1 = helper.view.scrollListener;
                if (listener1 != null) {
                    PageRect[] pageRects = HitTestDelegate.buildSortedRects(rects);
                    BaseViewerActivity activity = ((ViewerCallbackBinder) listener1).viewer;
                    activity.pageRects = pageRects;
                    ContentSettings settings = activity.viewerParams;
                    if (settings != null && settings.isFixedLayout()) {
                        activity.reloadBook();
                    }
                    activity.orientationHelper.runAfterDelay(0L);
                }
            } else {
                // Entries are compared by position using only pageIndex and displayedArea, so a
                // move of drawingArea that leaves the visible percentages unchanged triggers
                // nothing.
                boolean changed = false;
                int size = rects.size();
                for (int i = 0; i < size; i++) {
                    PageStatus st1 = rects.get(i);
                    PageStatus st2 = this.lastRects.get(i);
                    if (st1.pageIndex != st2.pageIndex || !st1.displayedArea.equals(st2.displayedArea)) {
                        changed = true;
                        break;
                    }
                }

                if (changed) {
                    HitTestDelegate helper = (HitTestDelegate) listener;
                    PageLoadListener listener1 = helper.view.scrollListener;
                    if (listener1 != null) {
                        PageRect[] pageRects = HitTestDelegate.buildSortedRects(rects);
                        BaseViewerActivity activity = ((ViewerCallbackBinder) listener1).viewer;
                        activity.pageRects = pageRects;
                        ContentSettings settings = activity.viewerParams;
                        if (settings != null && settings.isFixedLayout()) {
                            activity.reloadBook();
                        }
                        activity.orientationHelper.runAfterDelay(0L);
                    }
                }
            }
        }

        // Saved on every path that gets this far, even when the chained listener was null, so the
        // next call compares against this state.
        this.lastRects = rects;
        this.lastZoomScale = zoomScale;
    }
}
