package app.reader2;

import android.view.KeyEvent;

/**
 * Runnable that asks a viewer for its current position (kind 0).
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

        // Kind 0 needs a BaseViewerActivity target..
        switch (kind) {

            case 0:
                BaseViewerActivity viewer = (BaseViewerActivity) target;
                viewer.reloadBook();
                break;

            default:
                break;
        }
    }
}
