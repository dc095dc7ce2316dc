package app.callbacks;

import android.view.View;

import app.bookmark.BookmarkFragment;
import app.panel.PanelFragment;
import app.reader.page.ResultCallback;
import app.reader2.BaseViewerActivity;
import app.reader2.CallbackAdapter;
import app.viewer.ViewerController;

/**
 * The end of a page move started from a panel. Kind 17 reports the move to the viewer like every
 * other move, then hands the result on; kind 2 (bookmark list) and kind 3 (contents panel) close
 * the panel that started it.
 */
public final class DeferredCall implements ResultCallback {
    public final Object owner;
    public final Object target;
    public final int kind;

    public DeferredCall(Object owner, Object target, int kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    public DeferredCall(ViewerController controller, int kind, ResultCallback next) {
        this(controller, next, kind);
    }

    @Override
    public void accept(Object result) {
        switch (kind) {
            case 17:
                new CallbackAdapter(1, owner).accept(result);
                ((ResultCallback) target).accept(result);
                return;
            case 2:
                ((BookmarkFragment) owner).progressView.setVisibility(View.GONE);
                ((BaseViewerActivity) target).hideFragment(true);
                return;
            default:
                ((PanelFragment) owner).progressView.setVisibility(View.GONE);
                ((BaseViewerActivity) target).hideFragment(true);
                return;
        }
    }
}
