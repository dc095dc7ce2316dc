/*
 * Click handler for the viewer menu items. The action code fixed at construction selects one
 * branch in onClick, and each branch reaches the activity held by the menu. The branches start or
 * stop autoplay, open the bookmark, panel or settings fragment, or jump to a stored history
 * location. Any code outside 0 to 4 falls to the settings branch.
 */
package app.gallery;

import android.net.Uri;
import android.view.View;

import app.bookmark.BookmarkFragment;
import app.panel.PanelFragment;
import app.reader2.BaseViewerActivity;
import app.reader2.CallbackAdapter;
import app.timer.Countdown;
import app.timer.CountdownController;
import app.viewer.SettingsFragment;
import app.viewer.ViewerController;
import app.viewer.ViewerControls;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;

    public final ViewerControls menu;

    public ActionClickListener(ViewerControls menu, int action) {
        this.action = action;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                BaseViewerActivity baseViewerActivity = this.menu.activity;
                CountdownController controller = baseViewerActivity.autoPlayController;
                // Seconds become milliseconds. A setting of 0 gives 0 and throws below, so
                // autoplay cannot start with a non-positive period.
                long millis = baseViewerActivity.autoPlaySeconds * 1000L;
                if (millis <= 0) {
                    throw new IllegalArgumentException("millis=" + millis);
                }
                // The duration is stored before the lock is taken. A tap while a countdown already
                // runs still changes durationMillis but starts nothing new.
                controller.durationMillis = millis;
                synchronized (controller) {
                    // Only one countdown exists at a time, because the null check runs under the
                    // controller's lock and so two taps cannot each start one.
                    if (controller.countdown == null) {
                        long duration = controller.durationMillis;
                        controller.countdown = new Countdown(controller, duration, duration);
                        controller.countdown.start();
                        // The menu is refreshed only when a new countdown was actually started.
                        BaseViewerActivity listener = controller.listener;
                        if (listener != null) {
                            listener.updateMenuState();
                        }
                    }
                }
                return;
            }
            case 1:
                this.menu.activity.stopAutoPlay();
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
                // With no stored location the tap does nothing.
                if (activity.jumpHistoryUri != null) {
                    Uri parse = Uri.parse(activity.jumpHistoryUri);
                    ViewerController navigator = activity.activityRef;
                    navigator.prepare();
                    navigator.activity.pageView.navigateTo(parse, new CallbackAdapter(1, navigator));
                    // The URI is cleared after navigating, so each stored location is used once.
                    // The menu refresh that follows lets the menu reflect that.
                    activity.jumpHistoryUri = null;
                    activity.updateMenuState();
                    return;
                }
                return;
            }
            default:
                ViewerControls viewerMenu = this.menu;
                viewerMenu.activity.showFragment(new SettingsFragment(), true);
                return;
        }
    }
}
