package app.reader.page;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import handle.HandleDrawer;
import model.ValueHolder;

/** Draws up to two handle layers, each with its own handle data. */
public final class DualLayerView extends View {
    public HandleLayer underlayLayer;
    public HandleLayer overlayLayer;
    public ValueHolder underlayHandle;
    public ValueHolder overlayHandle;

    public DualLayerView(Context context) {
        super(context);
    }

    /**
     * The underlay is drawn first, so the overlay appears on top; each layer needs both its layer
     * and its handle.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers must implement HandleDrawer, or the cast throws ClassCastException.
        if (underlayLayer != null && underlayHandle != null) {
            ((HandleDrawer) underlayLayer).drawHandle(canvas, underlayHandle);
        }
        if (overlayLayer != null && overlayHandle != null) {
            ((HandleDrawer) overlayLayer).drawHandle(canvas, overlayHandle);
        }
    }
}
