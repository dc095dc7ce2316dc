package app.preferences.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import x2.j_2;
import x2.n_2;

/**
 * One listener class drives two animations, chosen by kind.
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
            // Kind 0 needs a SettingsFragment target and Integer values, which become the header
            // height in pixels.
            case 0:
                SettingsFragment fragment = (SettingsFragment) this.target;
                int intValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = fragment.headerView.getLayoutParams();
                layoutParams.height = intValue;
                fragment.headerView.setLayoutParams(layoutParams);
                return;
            // Every other kind needs a j_2 target and Float values, which are applied as alpha.
            default:
                n_2 owner = (j_2) this.target;
                float floatValue = (Float) animation.getAnimatedValue();
                owner.d.setAlpha(floatValue);
                return;
        }
    }
}
