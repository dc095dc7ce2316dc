package app.reader2;

import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Runnable that either reloads the book of a viewer or requests a new layout of a text input.
 */
public final class DeferredLayoutAction implements Runnable {

    public final KeyEvent.Callback target;
    public final int kind;

    public DeferredLayoutAction(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {

        // Kind 0 needs a BaseViewerActivity target. Any other kind needs a TextInputLayout,
        // otherwise run fails with a ClassCastException.
        switch (kind) {

            case 0:
                BaseViewerActivity viewer = (BaseViewerActivity) target;
                viewer.reloadBook();
                break;

            default:
                TextInputLayout layout = (TextInputLayout) target;
                layout.k_2.requestLayout();
                break;
        }
    }
}
