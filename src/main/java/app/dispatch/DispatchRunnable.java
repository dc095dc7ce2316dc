/*
 * Gives the pager's payload to the viewer's link-area highlights through the helper's overlay
 * holder, reusing that holder between calls while its provider is unchanged.
 */
package app.dispatch;

import com.talbeza.bookreader.BookPageView;

import app.reader.page.BookViewAdapter;
import app.reader.page.ViewerHelper;
import app.state.StateHolder;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

/**
 * Kind 15: the pager's visible pages changed; the link-area highlights of the viewer follow them
 * (DispatchTask 24), when a highlight provider is set.
 */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public DispatchRunnable(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The target must be a BookViewAdapter, or the cast throws; the kind field is not read
        // here.
        BookPageView view = ((BookViewAdapter) target).target;
        ViewerHelper helper = view.viewerHelper;
        if (helper.linkAreaHighlightViewProvider == null) {
            return;
        }
        // A holder built for an earlier provider is replaced, so the task always runs against the
        // provider set now.
        if (helper.overlays == null || helper.overlays.adapter != helper.linkAreaHighlightViewProvider) {
            helper.overlays = new StateHolder(helper.linkAreaHighlightViewProvider, (BookPageViewExt) view);
        }
        new DispatchTask(helper.overlays, 24, payload).run();
    }
}
