package app.reader.page;

import android.graphics.RectF;

/** The rectangle a selection handle is drawn against. */
public final class SelectionAnchor {
    public final RectF rect;
    // 1 places the handle below the rectangle (horizontal text), 2 beside it (vertical text).
    public final int orientation;

    public SelectionAnchor(RectF rect) {
        this.rect = rect;
        this.orientation = 1;
    }
}
