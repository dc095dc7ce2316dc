/*
 * A view that, after the default drawing, asks each configured layer to draw its handle, with the
 * underlay drawn first so the overlay paints on top.
 */
package app.reader.page;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/** Draws up to two handle layers, each with its own handle data. */
public final class DualLayerView extends View {
    public PageLayer underlayLayer;
    public PageLayer overlayLayer;
    public SelectionAnchor underlayHandle;
    public SelectionAnchor overlayHandle;

    public DualLayerView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A layer is skipped unless both it and its handle are set.
        if (underlayLayer != null && underlayHandle != null) {
            underlayLayer.drawHandle(canvas, underlayHandle);
        }
        if (overlayLayer != null && overlayHandle != null) {
            overlayLayer.drawHandle(canvas, overlayHandle);
        }
    }
}
