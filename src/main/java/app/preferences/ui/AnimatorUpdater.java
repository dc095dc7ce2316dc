/*
 * Dispatches animation frames by a kind code chosen at construction; any kind other than 0 ignores
 * updates.
 */
package app.preferences.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Animates the settings header height (kind 0).
 */
public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object target;

    public AnimatorUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0:
                SettingsFragment fragment = (SettingsFragment) this.target;
                // The animator must produce Integer values, as ValueAnimator.ofInt does; any other
                // value type throws ClassCastException here.
                int intValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = fragment.headerView.getLayoutParams();
                // Each frame writes the new pixel height and reassigns the params so the header is
                // laid out again.
                layoutParams.height = intValue;
                fragment.headerView.setLayoutParams(layoutParams);
                return;
            default:
                return;
        }
    }
}
