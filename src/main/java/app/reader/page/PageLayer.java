package app.reader.page;

import android.graphics.Canvas;
import android.graphics.Rect;

/** A selection handle that DualLayerView draws at its anchor. */
public interface PageLayer {
    Rect computeBounds(SelectionAnchor anchor);

    void drawHandle(Canvas canvas, SelectionAnchor anchor);
}
