package app.pager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;
import android.util.SparseArray;

import app.bridge.ClickCallbacks;
import app.dialog.MessagingUtils;
import app.reader.page.HitTestDelegate;
import app.reader.page.ZoomListener;
import app.reader2.ViewerHolder;
import app.tasks.TaskSource;
import io.flutter.plugin.platform.q_2;
import tiles.Size;

import java.util.List;

// Runs one of several deferred tasks, selected by taskType.
public final class TaskRunnable implements Runnable {
    /**
     * taskType 0 toggles the notice view, 1 replaces layout items, and any other value configures
     * the notification delegate. The second constructor always uses 2.
     */
    public final int taskType;
    public final Object core;
    public final Object cacheManager;
    public final boolean closeMarkerListener;

    /**
     * The meaning of core, cacheManager and closeMarkerListener depends on taskType.
     */
    public TaskRunnable(int taskType, Object core, Object cacheManager, boolean closeMarkerListener) {
        this.taskType = taskType;
        this.core = core;
        this.cacheManager = cacheManager;
        this.closeMarkerListener = closeMarkerListener;
    }

    public TaskRunnable(Context context,
                        boolean enabled,
                        TaskSource taskSource) {
        this.taskType = 2;
        this.core = context;
        this.closeMarkerListener = enabled;
        this.cacheManager = taskSource;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                PagerView pagerView = (PagerView) ((ClickCallbacks) core).owner;
                SheetLayout layout = (SheetLayout) cacheManager;
                DrawListener dl = pagerView.drawListener;
                if (dl != null) {
                    // Only the layout currently attached to the pager view is acted on. Stale
                    // layouts are ignored.
                    if (layout == pagerView.pager) {
                        // 8 is View.GONE and 0 is View.VISIBLE.
                        if (closeMarkerListener) {
                            ZoomListener zoomListener = ((HitTestDelegate) dl).view.zoomListener;
                            if (zoomListener != null) {
                                ((ViewerHolder) zoomListener).viewer.noticeView.setVisibility(8);
                            }
                        } else {
                            ZoomListener zoomListener = ((HitTestDelegate) dl).view.zoomListener;
                            if (zoomListener != null) {
                                ((ViewerHolder) zoomListener).viewer.noticeView.setVisibility(0);
                            }
                        }
                    }
                }
                break;

            case 1:
                PageLayout2 core = (PageLayout2) this.core;
                List list = (List) cacheManager;
                // The layout is marked not ready before its items change. tiles is resized to the
                // new item count.
                core.layoutReady = false;
                core.fitComplete = false;
                core.items = list;
                core.tiles = new Size[list.size()];
                SparseArray array = core.blankTiles;
                int j = array.size();
                // Every pending blank-tile task is flagged as cancelled before the map is cleared
                // and refilled.
                for (int i = 0; i < j; i++) {
                    CallbackTask b = (CallbackTask) array.valueAt(i);
                    b.cancelled = true;
                }
                array.clear();
                core.fillBlankTiles();
                // CacheTask is posted, so it runs later on the handler, not inline.
                if (closeMarkerListener) {
                    core.handler.post(new CacheTask(core, 0));
                }
                break;

            default:
                Context context = (Context) this.core;
                TaskSource taskSource = (TaskSource) this.cacheManager;
                try {
                    // When the calling uid differs from the app's, the task logs and returns. The
                    // finally block still completes taskSource.
                    final boolean isMainProcess = Binder.getCallingUid() == context.getApplicationInfo().uid;
                    if (!isMainProcess) {
                        Log.e("FirebaseMessaging",
                                "error configuring notification delegate for package "
                                        + context.getPackageName()
                        );
                        return;
                    }

                    SharedPreferences preferences =
                            MessagingUtils.sharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The flag is written before the delegate changes and is set whichever branch
                    // below runs.
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();

                    NotificationManager notificationManager =
                            context.getSystemService(NotificationManager.class);

                    // The second call runs only when the current delegate is the Google Play
                    // services package.
                    if (closeMarkerListener) {
                        q_2.o(notificationManager);
                    } else if ("com.google.android.gms".equals(
                            notificationManager.getNotificationDelegate()
                    )) {
                        q_2.x(notificationManager);
                    }
                } finally {
                    // The task completes with null on every path, including the early return and
                    // exceptions.
                    taskSource.complete(null);
                }
                break;
        }
    }
}
