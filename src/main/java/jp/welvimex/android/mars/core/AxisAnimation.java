package jp.welvimex.android.mars.core;

import android.view.animation.AnimationUtils;

/**
 * One axis of SmoothScroller. Phase 0 is a fling that slows down at a constant rate and stops at
 * end; phase 1 springs back from outside [min, max] to end.
 */
public final class AxisAnimation {
    /** Deceleration of a fling in pixels per second squared. */
    public static final float DECELERATION = 4000.0f;
    public static final int SPRING_DURATION = 250;

    public boolean finished = true;
    public int start;
    public int current;
    public int end;
    public long startTime;
    public int duration;
    public float velocity;
    public int phase;
    public int min;
    public int max;

    /** Starts a fling from start at velocity (pixels per second), staying inside [min, max]. */
    public final void fling(int start, float velocity, int min, int max) {
        this.start = start;
        this.current = start;
        this.min = min;
        this.max = max;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.finished = false;
        if (start < min || start > max) {
            startSpring();
            return;
        }
        this.phase = 0;
        this.velocity = velocity;
        float seconds = Math.abs(velocity) / DECELERATION;
        float distance = Math.signum(velocity) * DECELERATION * seconds * seconds / 2.0f;
        this.end = Math.max(min, Math.min(max, start + Math.round(distance)));
        this.duration = Math.round(seconds * 1000.0f);
    }

    private void startSpring() {
        phase = 1;
        velocity = 0.0f;
        start = current;
        end = Math.max(min, Math.min(max, current));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = SPRING_DURATION;
    }

    /** Advances the fling; false when this axis is not flinging or the fling is over. */
    public final boolean updateFling() {
        if (phase != 0) {
            return false;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (elapsed >= duration) {
            current = end;
            return false;
        }
        float t = elapsed / 1000.0f;
        int position = start + Math.round(velocity * t - Math.signum(velocity) * DECELERATION * t * t / 2.0f);
        current = Math.max(min, Math.min(max, position));
        return true;
    }

    /** Advances the spring back; false when this axis is not springing or it is over. */
    public final boolean updateSpring() {
        if (phase != 1) {
            return false;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (elapsed >= duration) {
            current = end;
            return false;
        }
        float t = (float) elapsed / duration;
        float eased = 1.0f - (1.0f - t) * (1.0f - t);
        current = start + Math.round((end - start) * eased);
        return true;
    }
}
