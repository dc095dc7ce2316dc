package jp.welvimex.android.mars.core;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scrolls both axes: mode 0 moves from start to end over a duration along the interpolator
 * (PagedSurfaceView.startScrollAnimation), mode 1 flings and springs back. PagedSurfaceView's
 * computeScroll advances it.
 */
public final class SmoothScroller {
    public final Interpolator interpolator;
    public final AxisAnimation horizontal = new AxisAnimation();
    public final AxisAnimation vertical = new AxisAnimation();
    public int mode;

    public SmoothScroller(Context context, Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public final boolean isFinished() {
        return horizontal.finished && vertical.finished;
    }

    public final void fling(int startX, int startY, float velocityX, float velocityY, int minX, int maxX,
                            int minY, int maxY) {
        mode = 1;
        horizontal.fling(startX, velocityX, minX, maxX);
        vertical.fling(startY, velocityY, minY, maxY);
    }

    /** The speed of a running fling in pixels per second; 0 when none runs. */
    public final float getVelocity() {
        if (mode != 1 || isFinished()) {
            return 0.0f;
        }
        float seconds = (AnimationUtils.currentAnimationTimeMillis() - horizontal.startTime) / 1000.0f;
        float x = Math.max(0.0f, Math.abs(horizontal.velocity) - AxisAnimation.DECELERATION * seconds);
        float y = Math.max(0.0f, Math.abs(vertical.velocity) - AxisAnimation.DECELERATION * seconds);
        return (float) Math.hypot(x, y);
    }
}
