/*
 * Tracks the last visible page statuses and pager scale, and pushes changes to the viewer through
 * the page-manipulation listener. A scale change is checked first and goes through the book view's
 * scale listener; otherwise a change in visible pages goes through its scroll listener. Both paths
 * notify the viewer helper, store sorted page rectangles on the viewer, reload fixed-layout books
 * and schedule the orientation helper. It also animates the zoom back to 1 when the current page
 * is a blank sheet.
 */
package app.pager;

import com.talbeza.bookreader.BookPageView;

import app.reader.page.PageLoadListener;
import app.reader.page.PageRect;
import app.reader.page.PageViewHelper;
import app.reader.page.StateListener;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentSettings;
import app.reader2.ViewerBinder;
import app.reader2.ViewerCallbackBinder;
import tiles.Size;

import java.util.ArrayList;

// Notifies the page listeners when the visible pages or the zoom change.
public final class OverlayUpdater {
    public final PagerView view; public ArrayList lastPages;
    public boolean pending;
    public float lastZoom;

    public OverlayUpdater(PagerView view) {
        this.view = view;
        lastPages = null;
        lastZoom = 0f;
    }

    public final void updateOverlay() {
        PagerView v = view;
        SheetLayout sheetLayout = v.pager;
        PagerCallback t = v.pageManipulationListener;
        if (sheetLayout == null || t == null) {
            return;
        }
        ArrayList visibleLinks = sheetLayout.getVisiblePageInfos();
        float scale = sheetLayout.getScale();
        // lastZoom starts at 0, so the first call with a nonzero scale takes this branch. While
        // the scale differs, the page-list comparison is not made.
        if (scale != lastZoom) {
            BookPageView bookPageView = ((PageViewHelper) t).view;
            PagerView v2 = bookPageView.pagerView;
            if (v2 != null) {
                boolean a = v2.isAnimating();
                bookPageView.viewerHelper.notifyStatuses(visibleLinks, a);
                StateListener listener = bookPageView.scaleListener;
                if (listener != null) {
                    PageRect[] pageRectArray = PageViewHelper.sortRegions(visibleLinks);
                    BaseViewerActivity viewer = ((ViewerBinder) listener).viewer;
                    viewer.pageRects = pageRectArray;
                    ContentSettings s = viewer.viewerParams;
                    if (s != null && s.isFixedLayout()) {
                        viewer.reloadBook();
                    }
                    viewer.orientationHelper.runAfterDelay(0L);
                }
            }
        } else if (!PagerView.pageStatusesEqual(visibleLinks, lastPages)) {
            BookPageView bookPageView = ((PageViewHelper) t).view;
            PagerView v2 = bookPageView.pagerView;
            if (v2 != null) {
                boolean a = v2.isAnimating();
                bookPageView.viewerHelper.notifyStatuses(visibleLinks, a);
                PageLoadListener listener = bookPageView.scrollListener;
                if (listener != null) {
                    PageRect[] pageRectArray = PageViewHelper.sortRegions(visibleLinks);
                    BaseViewerActivity viewer = ((ViewerCallbackBinder) listener).viewer;
                    viewer.pageRects = pageRectArray;
                    ContentSettings s = viewer.viewerParams;
                    if (s != null && s.isFixedLayout()) {
                        viewer.reloadBook();
                    }
                    viewer.orientationHelper.runAfterDelay(0L);
                }
            }
        }
        // Both values are stored on every call that gets past the null check, whether or not
        // anything was notified.
        lastPages = visibleLinks;
        lastZoom = scale;
    }

    public final void zoomInIfNeeded() {
        PagerView v = view;
        SheetLayout sheetLayout = v.pager;
        // Nothing happens unless the current page is a blank sheet, the layout is ready and the
        // scale is not already 1.
        if (sheetLayout != null && sheetLayout.isBlankSheet(v.getCurrentPageIndex())) {
            if (PagerView.isViewReady(v.pager) && v.pager.getScale() != 1.0f) {
                Size viewSize = v.viewSize;
                // The zoom animates around the view's center, so a 1080x1920 view pivots at 540,
                // 960.
                v.animateZoom(viewSize.width / 2.0f, viewSize.height / 2.0f, 1.0f, true);
            }
        }
    }
}
