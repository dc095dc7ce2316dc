package app.reader.page;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

/**
 * Keeps the pager's visible page statuses for link-area highlights. A touch clears them and the
 * end of the touch hands in fresh ones; with no highlight provider set nothing is shown.
 */
public final class ViewerHelper {
    public final BookPageViewExt view;
    public final AtomicBoolean touching = new AtomicBoolean();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public LinkAreaHighlightViewProvider linkAreaHighlightViewProvider;
    /** The highlight views shown for the provider (DispatchRunnable). */
    public app.state.StateHolder overlays;
    public List statuses;
    public boolean animating;

    public ViewerHelper(BookPageViewExt view) {
        this.view = view;
    }

    public final void reset() {
        this.statuses = null;
        this.animating = false;
    }

    public final void notifyStatuses(List statuses, boolean animating) {
        this.statuses = statuses;
        this.animating = animating;
    }
}
