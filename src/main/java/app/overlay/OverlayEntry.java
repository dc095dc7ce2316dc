package app.overlay;

import android.view.View;

/**
 * A link area and the highlight view shown over it, once the provider gave one.
 */
public final class OverlayEntry {
    public final OverlaySpec spec;
    public View view;
    public boolean attached;

    public OverlayEntry(OverlaySpec spec) {
        this.spec = spec;
    }
}
