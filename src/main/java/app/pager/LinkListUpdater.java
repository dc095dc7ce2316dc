/*
 * Recomputes the visible page statuses and acts only when they differ from the previous set. It
 * then drops a link selection whose page is gone and notifies the drawing-area listener. The last
 * set is kept in lastLinks for comparison on the next call.
 */
package app.pager;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.bookreader.BookPageView;

import app.dispatch.DispatchRunnable;
import app.reader.page.BookViewAdapter;

import java.util.ArrayList;

public final class LinkListUpdater {
    public ArrayList lastLinks;
    public final PagerView view;

    public LinkListUpdater(PagerView view) {
        this.view = view;
        lastLinks = null;
    }

    public final void updateLinks() {
        PagerView v = view;
        if (v.pager == null)
            return;

        ArrayList links = v.pager.getVisiblePageInfos();
        ArrayList pages = this.lastLinks;
        // On the first call lastLinks is null, so the comparison is skipped and the update runs.
        if (pages != null && PagerView.pageStatusesEqual(links, pages))
            return;

        // Drop the selection when its page is no longer visible.
        HighlightHelper h = v.linkHandler;
        if (h.selectedLink != null) {
            PageStatus target = h.selectedLink.status;
            boolean found = false;
            for (Object o : links) {
                PageStatus l = (PageStatus) o;
                // A page counts as still shown only if both its index and its drawing rectangle
                // match, so a zoom or scroll that moves the page also clears the selection.
                if (l.pageIndex == target.pageIndex && l.drawingArea.equals(target.drawingArea)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                h.selectedLink = null;
                h.view.redrawIfIdle();
            }
        }

        PagerCallback daListener = v.drawingAreaListener;
        if (daListener != null) {
            BookViewAdapter adapter = (BookViewAdapter) daListener;
            BookPageView pv = adapter.target;
            if (pv.pagerView != null) {
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(adapter, 15, links));
                pv.viewerHelper.notifyStatuses(links, pv.pagerView.isAnimating());
            }
        }

        pages = links;
        this.lastLinks = pages;
    }
}
