/*
 * Turns taps on the page view into reader actions. A double tap toggles zoom between 1x and 2x
 * around the tap point. A single tap is dropped if it comes within 50 ms of the throttle's
 * timestamp or from an external source. Otherwise it is routed by target type: a highlight asks to
 * confirm deletion, an internal link navigates, and an http or https link asks to confirm opening
 * it. A plain tap either toggles the menu or turns a page.
 */
package app.reader2;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.talbeza.bookreader.BookPageView;

import app.R;
import app.dialog.SignInDialogController;
import app.reader.page.MarkerListener;
import app.reader.page.PageInfo;
import app.reader.page.TapEvent;

import app.viewer.ViewerController;

import java.util.Objects;

public final class TapGestureHandler implements MarkerListener {

    public final BaseViewerActivity viewer;

    public TapGestureHandler(BaseViewerActivity viewer) {

        this.viewer = viewer;
    }

    @Override
    public final void onDoubleTap(TapEvent event) {

        // Any tap with a book open first calls reloadBook and saves the position at once.
        if (this.viewer.hasOpenBook()) {
            this.viewer.reloadBook();
            this.viewer.orientationHelper.runAfterDelay(0L);
        }

        PointF position = new PointF(event.pointX, event.pointY);
        float scale = this.viewer.pageView.getScale();

        // Any scale other than exactly 1 goes back to 1, so a pinch-zoomed page also resets.
        this.viewer.pageView.zoomTo(scale == 1.0F ? 2.0F : 1.0F, position);
    }

    @Override
    public final void onSingleTap(TapEvent event) {

        if (this.viewer.hasOpenBook()) {
            this.viewer.reloadBook();
            this.viewer.orientationHelper.runAfterDelay(0L);
        }

        GestureThrottle throttle = this.viewer.selectionListener;
        long interval = System.currentTimeMillis() - throttle.lastTimestamp;
        // The check comes after the reload above, so a dropped tap still triggers it; with a stamp
        // of 1000 a tap at 1040 gives 40 and is ignored.
        if (interval < 50L) return;

        final boolean external = event.external;
        final Uri uri = event.uri;
        final int eventCode = event.targetType;
        final float x = event.pointX;

        if (external) return;

        // targetType is shifted down by one: code 1 is targetType 2 (highlight), 4 is 5 (internal
        // link), 5 is 6 (external link); other values fall through to the tap zones.
        int code = eventCode - 1;

        // Show the confirmation dialog for deleting highlight
        if (code == 1) {

            final String markerId = event.elementId;
            Objects.requireNonNull(markerId);
            Bundle bundle = new Bundle();
            // The marker id travels in the dialog bundle under TEXT_HIGHLIGHT_ID; the dialog uses
            // the same constant switchBook looks up to dismiss it on a book change.
            bundle.putString("TEXT_HIGHLIGHT_ID", markerId);

            SignInDialogController controller = new SignInDialogController();
            controller.message = this.viewer.getString(R.string.cpv_delete_marker_message);
            controller.positiveText = this.viewer.getString(R.string.cpv_ok);
            controller.negativeText = this.viewer.getString(R.string.cpv_cancel);

            controller.showDialog(BaseViewerActivity.DIALOG_DELETE_MARKER, this.viewer.getSupportFragmentManager(), bundle);
            return;
        }

        if (code == 4) {

            // The current session id becomes the jump-back target and the menu state is refreshed
            // before the controller is prepared and navigation starts with a mode-1
            // CallbackAdapter.
            this.viewer.jumpHistoryUri = this.viewer.sessionId;
            this.viewer.updateMenuState();

            Objects.requireNonNull(uri);
            ViewerController reference = this.viewer.activityRef;
            reference.prepare();

            BookPageView pageView = reference.activity.pageView;
            CallbackAdapter callback = new CallbackAdapter(1, reference);
            pageView.navigateTo(uri, callback);
            return;
        }
        else if (code == 5) {

            Objects.requireNonNull(uri);
            String scheme = uri.getScheme();
            String raw = uri.toString();
            String decoded = Uri.decode(raw);

            // Any other scheme, such as mailto, is refused with a short toast showing the decoded
            // link; only web links reach the confirmation dialog.
            if (!"http".equals(scheme) && !"https".equals(scheme)) {

                String rejectMsg = this.viewer.getString(R.string.unsupported_link, decoded);
                Toast.makeText(this.viewer.getApplicationContext(), rejectMsg, 0).show();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTERNAL_LINK", uri);

            SignInDialogController controller = new SignInDialogController();
            controller.message = this.viewer.getString(R.string.cpv_external_link_message, decoded);
            controller.positiveText = this.viewer.getString(R.string.cpv_ok);
            controller.negativeText = this.viewer.getString(R.string.cpv_cancel);

            controller.showDialog(BaseViewerActivity.DIALOG_EXTERNAL_LINK, this.viewer.getSupportFragmentManager(), bundle);
            return;
        }

        // A tap in the middle third toggles the menu
        float threshold = this.viewer.pageView.getWidth() / 3F;
        float release = threshold * 2F;

        if (threshold <= x && release >= x) {
            if (this.viewer.isMenuVisible()) {
                this.viewer.hideMenu();
            }
            else {
                this.viewer.showMenu(true);
            }
            return;
        }

        // tapActionType 2 runs the action for getTapDirection, 3 ignores side taps, and any other
        // value pages by side.
        int cmd = this.viewer.tapActionType - 1;
        if (cmd == 1) {

            int direction = this.viewer.getTapDirection(false);
            this.viewer.performAction(direction);
            return;
        }
        else if (cmd == 2) {
            return;
        }

        // When endX is 1, left and right halves give actions 3 and 4. Otherwise action 2 goes to
        // the left half in right-to-left books and to the right half in others, and action 1 to
        // the other half.
        boolean isLeft = x < this.viewer.pageView.getWidth() / 2.0F;
        PageInfo pageInfo = this.viewer.pageView.getConfiguration();
        int endX = pageInfo.endX;
        byte action = 1;

        if (endX == 1) {
            action = (byte)(isLeft ? 3 : 4);
        }
        else if (BaseViewerActivity.isRightToLeft(this.viewer.bookContent)) {
            if (isLeft) action = 2;
        }
        else {
            if (!isLeft) action = 2;
        }
        this.viewer.performAction(action);
    }
}
