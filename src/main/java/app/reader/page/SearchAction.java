/*
 * A frame listener registered for one search on a BookPageView. A page change or a search finish
 * reports the result, and an abort reports no match. Each path first removes it from the view's
 * pendingSearches and from the surface view's frame listeners. Nothing happens once the surface
 * view is null.
 */
package app.reader.page;

import com.talbeza.bookreader.BookPageView;

import jp.welvimex.android.mars.core.FrameListener;

public final class SearchAction extends FrameListener {
    public final BookPageView view;
    public final ResultCallback resultCallback;

    public SearchAction(BookPageView view, ResultCallback resultCallback) {
        this.view = view;
        this.resultCallback = resultCallback;
    }

    @Override
    public final void abortSearch() {
        if (view.pagedSurfaceView == null) {
            return;
        }
        view.pendingSearches.remove(this);
        view.pagedSurfaceView.removeFrameListener(this);
        resultCallback.accept(new SearchEvent(2, -1));
    }

    @Override
    public final void onPageChanged() {
        reportSearchResult();
    }

    @Override
    public final void onSearchFinished() {
        reportSearchResult();
    }

    // Event types: 1 = matches found, 2 = no match, 3 = search failed.
    public final void reportSearchResult() {
        if (view.pagedSurfaceView == null) {
            return;
        }
        view.pendingSearches.remove(this);
        view.pagedSurfaceView.removeFrameListener(this);

        final int numberOfMatches = view.pagedSurfaceView.getNumberOfMatches();
        int page = -1;
        if (numberOfMatches > 0) {
            // A focused page of -1 leaves page at -1; any other page is shifted by one, so 0 is
            // reported as 1.
            if (view.pagedSurfaceView.getFocusedMatchPage() != -1) {
                page = view.pagedSurfaceView.getFocusedMatchPage() + 1;
            }
            resultCallback.accept(new SearchEvent(1, page));
        } else if (numberOfMatches == 0) {
            resultCallback.accept(new SearchEvent(2, -1));
        } else {
            resultCallback.accept(new SearchEvent(3, -1));
        }
    }
}
