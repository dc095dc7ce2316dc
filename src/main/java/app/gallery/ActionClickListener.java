package app.gallery;

import android.net.Uri;
import android.view.View;

import app.bridge.ClickCallbacks;
import app.bookmark.BookmarkFragment;
import app.callback.OpenCallback;
import app.navigation.HistoryNavigator;
import app.panel.PanelFragment;
import app.reader2.BaseViewerActivity;
import app.timer.Countdown;
import app.timer.CountdownController;
import app.viewer.SettingsFragment;
import app.viewer.ViewerMenu;

/**
 * Runs one viewer menu action chosen by the action code given at construction.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int action;

    public final ViewerMenu menu;

    public ActionClickListener(ViewerMenu menu, int action) {
        this.action = action;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                BaseViewerActivity baseViewerActivity = this.menu.activity;
                CountdownController controller = baseViewerActivity.timer;
                // Seconds are converted to milliseconds in a long, so large values do not
                // overflow. Zero or negative values throw.
                long millis = baseViewerActivity.timerSeconds * 1000L;
                if (millis <= 0) {
                    throw new IllegalArgumentException("millis=" + millis);
                }
                // The new duration is stored even if a countdown is already running. A new
                // countdown starts only when none exists, and only then is the menu state
                // refreshed.
                controller.durationMillis = millis;
                synchronized (controller) {
                    if (((Countdown) controller.countdown) == null) {
                        long duration = controller.durationMillis;
                        controller.countdown = new Countdown(controller, duration, duration);
                        ((Countdown) controller.countdown).start();
                        ClickCallbacks listener = (ClickCallbacks) controller.listener;
                        if (listener != null) {
                            ((BaseViewerActivity) listener.target).updateMenuState();
                        }
                    }
                }
                return;
            }
            case 1:
                this.menu.activity.handleMenuAction();
                return;
            case 2: {
                BaseViewerActivity activity = this.menu.activity;
                activity.showFragment(new BookmarkFragment(), true);
                return;
            }
            case 3:
                this.menu.activity.showFragment(new PanelFragment(), true);
                return;
            case 4: {
                BaseViewerActivity activity = this.menu.activity;
                // Jumping back works once per stored URI. History is recorded before the page
                // opens, and the URI is then cleared.
                if (activity.jumpHistoryUri != null) {
                    Uri parse = Uri.parse(activity.jumpHistoryUri);
                    HistoryNavigator navigator = activity.activityRef;
                    navigator.recordHistory();
                    ((BaseViewerActivity) navigator.activity).pageView.open(parse, new OpenCallback(navigator, 17, null));
                    activity.jumpHistoryUri = null;
                    activity.updateMenuState();
                    return;
                }
                return;
            }
            // Any action code not listed opens the settings through the host.
            default:
                ViewerMenu viewerMenu = this.menu;
                viewerMenu.host.showFragment(new SettingsFragment(), true);
                return;
        }
    }
}
