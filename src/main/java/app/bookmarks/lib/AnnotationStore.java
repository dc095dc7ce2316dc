package app.bookmarks.lib;

import android.view.View;
import androidx.fragment.app.f0_2;
import androidx.fragment.app.g0_2;
import checks.Preconditions;

/**
 * The parts of app.bookmarks.AnnotationStore that copy androidx.fragment DefaultSpecialEffectsController internals, which nothing in the app creates and whose types no
 * registry serves; kept out of the build.
 */
final class AnnotationStore {
    public AnnotationStore(f0_2 fragmentTransaction) {
        this.kind = 1;
        Preconditions.checkNotNull(fragmentTransaction, "operation");
        this.target = fragmentTransaction;
    }

    public boolean matchesVisibility() {
        f0_2 op = (f0_2) target;
        View view = op.c.M;
        // 0: no view, 2: visible, 3: gone, 4: invisible or fully transparent
        int kind = 0;
        if (view != null) {
            // A view that is visible but has alpha zero counts as invisible.
            if (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) {
                kind = 4;
            } else {
                int visibility = view.getVisibility();

                if (visibility == View.VISIBLE) {
                    kind = 2;
                } else if (visibility == View.INVISIBLE) {
                    kind = 4;
                } else if (visibility == View.GONE) {
                    kind = 3;
                } else {
                    throw new IllegalArgumentException(g0_2.k(visibility, "Unknown visibility "));
                }
            }
        }
        // True when the two states are equal or neither of them is 2. Example: kind 3 with op.a 4
        // gives true, and kind 2 with op.a 4 gives false.
        return kind == op.a || !(kind == 2 || op.a == 2);
    }
}
