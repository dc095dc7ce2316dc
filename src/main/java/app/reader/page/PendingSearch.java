/*
 * A frame listener that, when a search finishes, reports the match count to whichever callback is
 * stored in resultCallback: type 1 for matches, 2 for none, 3 for a negative count, always with
 * page -1.
 */
package app.reader.page;

import jp.welvimex.android.mars.core.FrameListener;
import jp.welvimex.android.mars.core.PagedSurfaceView;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

public final class PendingSearch extends FrameListener {
    public final BookPageViewExt viewExt;
    public ResultCallback resultCallback;

    public PendingSearch(BookPageViewExt viewExt) {
        this.viewExt = viewExt;
    }

    @Override
    public final void onSearchFinished() {
        final PagedSurfaceView view = this.viewExt.pagedSurfaceView;
        if (view == null) {
            return;
        }
        final ResultCallback callback = this.resultCallback;
        if (callback == null) {
            return;
        }
        // Cleared before reporting so a later finish event does not report to the same callback
        // again.
        this.resultCallback = null;
        final int numberOfMatches = view.getNumberOfMatches();
        if (numberOfMatches > 0) {
            callback.accept(new SearchEvent(1, -1));
        } else if (numberOfMatches == 0) {
            callback.accept(new SearchEvent(2, -1));
        } else {
            callback.accept(new SearchEvent(3, -1));
        }
    }
}
