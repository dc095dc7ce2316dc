/*
 * Turns a pinch into a zoom: onScaleBegin decides whether the gesture is taken, then each onScale
 * step scales the navigator's current factor, clamps it, and applies it about the fingers' focus.
 */
package jp.welvimex.android.mars.core;

import android.view.ScaleGestureDetector;

/** Pinch zoom of fixed-layout pages, from 1 to the view's maximum scale, about the fingers. */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final PagedSurfaceView view;

    public ScaleListener(PagedSurfaceView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return view.scrollEnabled && view.core.flagBit0 && !view.pageNavigator.isReflowMode();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        PageNavigator n = view.pageNavigator;
        float scale = n.getScaleFactor() * detector.getScaleFactor();
        // If the current scale is 1.5 and the step factor is 0.5, the product 0.75 is raised to 1,
        // so the page never zooms out past that scale.
        scale = Math.max(1.0f, Math.min(view.maxScale, scale));
        float x = detector.getFocusX();
        float y = detector.getFocusY();
        PageOffset region = new PageOffset(x, y, n);
        view.applyZoomAt(region, x, y, scale);
        view.focusedRegion = region;
        return true;
    }
}
