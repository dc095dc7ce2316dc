package app.state;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ConcurrentHashMap;

import app.pager.PageStatus;
import app.reader.page.LinkAreaHighlightViewProvider;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

/**
 * The link-area highlight views shown over the pages of one viewer, by "page:index" key.
 */
public final class StateHolder {
    public final LinkAreaHighlightViewProvider adapter;
    public final ConcurrentHashMap store = new ConcurrentHashMap();
    public final BookPageViewExt host;

    public StateHolder(LinkAreaHighlightViewProvider adapter, BookPageViewExt host) {
        this.adapter = adapter;
        this.host = host;
    }

    /** Lays the view over the region, given in page coordinates, of the page as it is drawn. */
    public static void positionView(View view, RectF region, PageStatus page) {
        float scale = page.getScaleRatio();
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (region.width() * scale), (int) (region.height() * scale)));
        view.setX(page.drawingArea.left + region.left * scale);
        view.setY(page.drawingArea.top + region.top * scale);
    }

    public final void removeViews(View[] views) {
        for (View view : views) {
            host.removeView(view);
        }
    }
}
