package app.reader.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashSet;

/**
 * A simple always-transparent View which allows transient {@link Drawable}s to be
 * drawn to it.
 */
public final class PageOverlayView extends View {
    // The labels of the pages whose overflow hint has been shown; null stands for none yet.
    public final HashSet<String> dirtyDrawables = new HashSet<>();

    // variables which cooperate to decide whether the child view
    // drawables should actually be drawn onscreen
    public boolean drawingEnabled = false;
    public boolean shown = false;
    public boolean showSecond = false;
    public boolean showFirst = false;

    // size of this view
    public int viewWidth;
    public int viewHeight;

    // drawables for the overlay images
    public FadeDrawable firstDrawable;
    public FadeDrawable secondDrawable;

    public PageOverlayView(Context context) {
        super(context);

        dirtyDrawables.clear();
        dirtyDrawables.add(null);
        shown = false;
    }

    /**
     * Lays out both drawables only until one has been shown; after that, size changes no longer
     * move them.
     */
    public final void layoutDrawables() {
        if (shown) {
            // already committed to showing
            return;
        }

        layoutDrawable(firstDrawable, showFirst);
        layoutDrawable(secondDrawable, showSecond);
    }

    public final void layoutDrawable(FadeDrawable drawable, boolean shownDrawable) {
        // nothing to lay out when the drawable has not been set
        if (drawable == null) {
            return;
        }

        // use the intrinsic size of the wrapped drawable
        Drawable toLayOut = drawable.wrapped;
        int imgWidth = toLayOut.getIntrinsicWidth();
        int imgHeight = toLayOut.getIntrinsicHeight();
        if (imgWidth < 0 || imgHeight < 0) {
            // if either width or height is negative, then assume that one of them is undefined,
            // and force the image to fill the container rect
            drawable.setBounds(0, 0, viewWidth, viewHeight);
        } else {
            // Centers the image, e.g. a view 1080 wide and an image 400 wide give left 340; an
            // image larger than the view gets a negative offset.
            int left = (viewWidth - imgWidth) / 2;
            int top = (viewHeight - imgHeight) / 2;

            // invoke setBounds on the wrapper
            drawable.setBounds(left, top, left + imgWidth, top + imgHeight);
        }

        // The fade starts only when drawing is enabled and this drawable is selected; setting
        // shown then freezes the layout.
        if (drawingEnabled) {
            if (shownDrawable) {
                drawable.setVisible(true, true);
                shown = true;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!drawingEnabled) {
            return;
        }
        // At most one drawable is drawn per pass; showFirst wins over showSecond even when
        // firstDrawable is null.
        if (showFirst) {
            if (firstDrawable != null) {
                firstDrawable.draw(canvas);
                return;
            }
        } else if (showSecond) {
            if (secondDrawable != null) {
                secondDrawable.draw(canvas);
            }
        }
    }

    @Override
    public final boolean verifyDrawable(Drawable who) {
        // Accepting both drawables lets their invalidate and schedule requests act on this view.
        return who.equals(firstDrawable) || who.equals(secondDrawable) || super.verifyDrawable(who);
    }
}
