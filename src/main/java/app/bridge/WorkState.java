package app.bridge;

import android.view.View;

/**
 * Base of the operation states in app.work (each built with a kind), and the colour swatch of a
 * marker row in the bookmark list.
 */
public class WorkState {
    public final int kind;

    public WorkState(int kind) {
        this.kind = kind;
    }

    /** Shows the marker colour on its swatch view. */
    public static void applyColor(View view, int color) {
        view.setBackgroundColor(color);
    }
}
