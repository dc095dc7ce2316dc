package app.reader.page;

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
        // The engine's error kinds 1 to 16 are the ReaderException types; any other kind gives 16.
        int type = e.errorKind >= 1 && e.errorKind <= 16 ? e.errorKind : 16;
        final ReaderException ex = new ReaderException(type, null);
        this.viewExt.notifyError(ex);
    }
}
