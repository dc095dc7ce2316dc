/*
 * Places two full-width views at the top and bottom of the root, under the status and navigation
 * bars. setInsets later sizes them to the bar heights.
 */
package app.reader2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Coloured views behind the transparent status and navigation bars (API 30 and above).
 */
public final class SystemBarBackgrounds {
    /**
     * Colours kept for the two background views; setInsets only changes their heights.
     */
    public int statusColor;
    public int navigationColor;
    public final ViewGroup root;
    public final WindowInsetsControllerCompat controller;
    public final View statusView;
    public final View navigationView;

    public SystemBarBackgrounds(ViewGroup root, WindowInsetsControllerCompat controller) {
        this.root = root;
        this.controller = controller;
        this.statusView = new View(root.getContext());
        this.navigationView = new View(root.getContext());
        // -1 is MATCH_PARENT. A height of 0 keeps the views hidden until setInsets runs. The
        // gravity pins them only if root is a FrameLayout.
        root.addView(statusView, new FrameLayout.LayoutParams(-1, 0, Gravity.TOP));
        root.addView(navigationView, new FrameLayout.LayoutParams(-1, 0, Gravity.BOTTOM));
    }

    public void setInsets(Insets insets) {
        // Edits the existing params and sets them back to trigger a new layout. For example, a top
        // inset of 63 makes the status view 63 px tall. Left and right insets are ignored.
        ViewGroup.LayoutParams params = statusView.getLayoutParams();
        params.height = insets.top;
        statusView.setLayoutParams(params);
        params = navigationView.getLayoutParams();
        params.height = insets.bottom;
        navigationView.setLayoutParams(params);
    }
}
