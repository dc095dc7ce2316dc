/*
 * Holds the link highlight state for a PagerView: the selected target, a half-transparent
 * highlight color, and the display density read once at construction.
 */
package app.pager;

import android.content.Context;
import android.graphics.Color;

/** Keeps track of the currently highlighted link. */
public final class HighlightHelper {
    public int highlightColor;
    public final float density;
    public HighlightTarget selectedLink;
    public final PagerView view;

    public HighlightHelper(PagerView view, Context ctx) {
        this.view = view;
        highlightColor = Color.argb(0x80,0xFF, 0x99, 0);
        density = ctx.getResources().getDisplayMetrics().density;
    }
}
