/*
 * A one-shot global layout listener: by the time it fires the view has been measured, so
 * ViewPositioner can place it against the anchor rectangle and placement spec.
 */
package app.reader.page;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

import placement.PlacementSpec;
import positioning.ViewPositioner;

/** Positions the view after its first layout pass, then shows it. */
public final class PositionOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final RectF anchorRect;
    public final PlacementSpec placement;

    public PositionOnLayoutListener(View view, RectF anchorRect, PlacementSpec placement) {
        this.view = view;
        this.anchorRect = anchorRect;
        this.placement = placement;
    }

    @Override
    public final void onGlobalLayout() {
        View view = this.view;
        // Removed first so that later layout passes do not run this positioning again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewPositioner.position(view, anchorRect, placement);
        view.setVisibility(View.VISIBLE);
    }
}
