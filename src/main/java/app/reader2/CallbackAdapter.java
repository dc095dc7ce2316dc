/*
 * Adapts a boolean result to one of two receivers, chosen by kind. Kind 0 passes the value
 * straight to a MarkerSaver. Any other kind schedules a save and an orientation step on the
 * ViewerController's activity, and both steps use the same delay.
 */
package app.reader2;

import app.reader.page.ResultCallback;
import app.viewer.ViewerController;

public final class CallbackAdapter implements ResultCallback {

    public final Object delegate;
    public final int kind;

    public CallbackAdapter(int kind, Object d) {
        this.kind = kind;
        this.delegate = d;
    }

    @Override
    public final void accept(Object value) {

        switch (kind) {

            // Kind 0 requires a MarkerSaver delegate. Any other kind requires a ViewerController.
            case 0:
                Boolean selectionCleared = (Boolean) value;
                ((MarkerSaver) delegate)
                        .accept(selectionCleared);
                break;

            default:
                ViewerController holder = (ViewerController) delegate;
                Boolean success = (Boolean) value;

                BaseViewerActivity reader = holder.activity;
                ContentSettings settings = reader.viewerParams;
                // The delay is 0 when no settings are loaded or the book is fixed-layout, and 10
                // otherwise. For example, a reflowable book gets 10 for both the save and the
                // orientation helper.
                long delay = settings == null || settings.isFixedLayout() ? 0L : 10L;

                BaseViewerActivity.saveAfterDelay(reader, delay);

                reader.orientationHelper.runAfterDelay(delay);
        }
    }
}
