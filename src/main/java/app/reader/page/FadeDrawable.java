/*
 * Animates a wrapped drawable's alpha by time: after setVisible(true, true) it fades in over 300
 * ms, holds at full alpha for 3000 ms, fades out over 1000 ms, then draws nothing. setAlpha only
 * stores the peak alpha that draw scales. draw picks the phase from SystemClock uptime, then
 * either invalidates again on every frame while fading or schedules one redraw for the next phase
 * boundary through scheduleRedraw. The other Drawable calls pass straight to the wrapped drawable.
 */
package app.reader.page;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** Wraps a drawable that fades in, stays for a while and fades out once made visible. */
public final class FadeDrawable extends Drawable {
    public final Drawable wrapped;

    public final int fadeInDuration;
    public final int holdDuration;
    public final int fadeOutDuration;

    public int alpha = 255;

    public long startTime;
    public long fadeInEnd;
    public long holdEnd;
    public long fadeOutEnd;

    /**
     * Time of the earliest pending scheduled redraw; Long.MAX_VALUE means none is pending.
     */
    public long scheduledTime = Long.MAX_VALUE;

    public FadeDrawable(Drawable wrapped) {
        // Fails with NullPointerException at once when wrapped is null.
        wrapped.getClass();
        this.wrapped = wrapped;
        fadeInDuration = 300;
        holdDuration = 3000;
        fadeOutDuration = 1000;
        // The wrapped drawable's redraw requests are passed on as this drawable's own.
        wrapped.setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    /**
     * Only a time earlier than the pending one posts a new runnable. For example, with 5000
     * pending, a call for 4000 posts and a call for 6000 does not.
     */
    public final void scheduleRedraw(long when) {
        if (when >= scheduledTime) {
            return;
        }
        scheduledTime = when;
        scheduleSelf(() -> {
            scheduledTime = Long.MAX_VALUE;
            invalidateSelf();
        }, when);
    }

    @Override
    public final void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (now < startTime) {
            scheduleRedraw(startTime);
        } else if (now <= fadeInEnd && fadeInDuration > 0) {
            // Alpha rises linearly: with peak 255, 150 ms into the 300 ms fade gives 127.
            wrapped.setAlpha((int) (alpha * ((float) (now - startTime) / fadeInDuration)));
            wrapped.draw(canvas);
            // Invalidating at once keeps redrawing on every frame for the whole fade.
            invalidateSelf();
        } else if (now < holdEnd) {
            wrapped.setAlpha(alpha);
            wrapped.draw(canvas);
            // During the hold the image does not change, so one redraw at holdEnd is enough.
            scheduleRedraw(holdEnd);
        } else if (now <= fadeOutEnd && fadeOutDuration > 0) {
            wrapped.setAlpha((int) (alpha * ((float) (fadeOutEnd - now) / fadeOutDuration)));
            wrapped.draw(canvas);
            invalidateSelf();
        }
        scheduledTime = Long.MAX_VALUE;
    }

    @Override
    public final boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public final boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public final boolean onLevelChange(int level) {
        return wrapped.setLevel(level);
    }

    @Override
    public final boolean onStateChange(int[] state) {
        return wrapped.setState(state);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
        wrapped.setColorFilter(filter);
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        if (visible && restart) {
            // The timeline is recomputed only when both flags are true; for example, starting at
            // 10000 ms the ends are 10300, 13300 and 14300.
            startTime = SystemClock.uptimeMillis() + 0;
            fadeInEnd = startTime + fadeInDuration;
            holdEnd = fadeInEnd + holdDuration;
            fadeOutEnd = holdEnd + fadeOutDuration;
            scheduleRedraw(startTime);
        }
        wrapped.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent because alpha varies across the animation.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final Drawable mutate() {
        wrapped.mutate();
        return this;
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        wrapped.setBounds(bounds);
    }

    @Override
    public final int getChangingConfigurations() {
        return super.getChangingConfigurations() | wrapped.getChangingConfigurations();
    }

    @Override
    public final Drawable getCurrent() {
        return wrapped;
    }

    @Override
    public final int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }
}
