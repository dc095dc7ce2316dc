package app.reader.page;

import com.talbeza.bookreader.BookPageView;

import constraintsolver.CommandType;
import dispatch.CallbackExecutor;
import jp.welvimex.android.mars.core.CommandEvent;
import jp.welvimex.android.mars.core.EventListener2;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

/** Maps engine events to a ReaderException type and hands them to the view. */
public final class LayoutRenderListener implements EventListener2 {
    public final BookPageViewExt viewExt;

    public LayoutRenderListener(BookPageViewExt viewExt) {
        this.viewExt = viewExt;
    }

    @Override
    public final void onLayoutRequest(CommandEvent e) {
        // 16 is the fallback type when no candidate matches the event's error kind.
        int type = 16;
        for (int typeCandidate : CommandType.values(16)) {
            // The first matching candidate wins; later matches are ignored.
            if (androidx.fragment.app.g0_2.h(typeCandidate) == androidx.fragment.app.g0_2.g(e.errorKind)) {
                type = typeCandidate;
                break;
            }
        }
        final ReaderException ex = new ReaderException(type, e);
        CallbackExecutor executor = BookPageView.mainProcessCallbackExecutor;
        this.viewExt.notifyError(ex);
    }
}
