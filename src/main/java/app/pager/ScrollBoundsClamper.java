/*
 * Animates a paged surface view back inside its allowed scroll range on the navigator's active
 * axis only. An offset must lie between the navigator's minimum and 0. The coordinate on the other
 * axis is passed through unchanged.
 */
package app.pager;

import android.view.SurfaceView;

import jp.welvimex.android.mars.core.PagedSurfaceView;
import jp.welvimex.android.mars.core.PageNavigator;

public final class ScrollBoundsClamper {
    public int scrollOffset;
    public final SurfaceView view;
    public float factor;

    public ScrollBoundsClamper(SurfaceView surfaceView) {
        this.view = surfaceView;
        this.factor = 0.5f;
    }

    public void clampToBounds() {
        // The view passed to the constructor must be a PagedSurfaceView, or this cast throws
        // ClassCastException.
        PagedSurfaceView pagedSurfaceView = (PagedSurfaceView) this.view;
        int horizontalOffset = pagedSurfaceView.pageNavigator.getHorizontalOffset();
        int verticalOffset = pagedSurfaceView.pageNavigator.getVerticalOffset();
        PageNavigator viewerLayout = pagedSurfaceView.pageNavigator;
        if (viewerLayout.vertical) {
            // A vertical offset of 15 animates to 0. An offset of -900 with a minimum of -800
            // animates to -800. Offsets within range start no animation.
            if (verticalOffset > 0) {
                pagedSurfaceView.startScrollAnimation(horizontalOffset, 0);
                return;
            }
            int minVerticalOffset = viewerLayout.getMinVerticalOffset();
            if (verticalOffset < minVerticalOffset) {
                pagedSurfaceView.startScrollAnimation(horizontalOffset, minVerticalOffset);
                return;
            }
            return;
        }
        if (horizontalOffset > 0) {
            pagedSurfaceView.startScrollAnimation(0, verticalOffset);
            return;
        }
        int minHorizontalOffset = viewerLayout.getMinHorizontalOffset();
        if (horizontalOffset < minHorizontalOffset) {
            pagedSurfaceView.startScrollAnimation(minHorizontalOffset, verticalOffset);
        }
    }
}
