/*
 * Carries two unrelated deferred jobs whose untyped fields are cast according to taskType. Type 0
 * shows or hides the viewer's dim view for a given layout. Any other type installs a new item list
 * on a PageSizeTable, cancelling and refilling its blank-tile tasks.
 */
package app.pager;

import android.util.SparseArray;
import android.view.View;

import app.reader.page.HitTestDelegate;
import app.reader2.ViewerHolder;
import tiles.Size;
import ui.input.PanelCallbackWrapper;

import java.util.List;

// Runs one of several deferred tasks, selected by taskType.
public final class TaskRunnable implements Runnable {
    /**
     * taskType 0 toggles the notice view and 1 replaces layout items.
     */
    public final int taskType;
    public final Object core;
    public final Object cacheManager;
    public final boolean closeMarkerListener;

    public TaskRunnable(int taskType, Object core, Object cacheManager, boolean closeMarkerListener) {
        this.taskType = taskType;
        this.core = core;
        this.cacheManager = cacheManager;
        this.closeMarkerListener = closeMarkerListener;
    }

    @Override
    public final void run() {
        // Any value other than 0 takes the default branch, not just 1.
        switch (taskType) {
            case 0:
                PagerView pagerView = (PagerView) core;
                SheetLayout layout = (SheetLayout) cacheManager;
                HitTester dl = pagerView.drawListener;
                if (dl != null) {
                    // The task acts only if the layout it carries is still the view's current
                    // pager, so a task queued for a replaced layout does nothing.
                    if (layout == pagerView.pager) {
                        // When closeMarkerListener is true, the dim view is hidden and the panel's
                        // pending runnables are flushed; when false, the dim view is only shown.
                        if (closeMarkerListener) {
                            Object zoomListener = ((HitTestDelegate) dl).view.drawListener;
                            if (zoomListener != null) {
                                ((ViewerHolder) zoomListener).viewer.dimView.setVisibility(View.GONE);
                            }
                            // The pages are laid out: the menu's slider and page label come back.
                            PanelCallbackWrapper.flushPendingRunnables(((HitTestDelegate) dl).view.panelCallback, true);
                        } else {
                            Object zoomListener = ((HitTestDelegate) dl).view.drawListener;
                            if (zoomListener != null) {
                                ((ViewerHolder) zoomListener).viewer.dimView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;

            default:
                PageSizeTable core = (PageSizeTable) this.core;
                List list = (List) cacheManager;
                // Both flags are cleared and tiles is reallocated to one slot per item before the
                // blank-tile work starts again.
                core.layoutReady = false;
                core.fitComplete = false;
                core.items = list;
                core.tiles = new Size[list.size()];
                SparseArray array = core.blankTiles;
                int j = array.size();
                // Pending tasks are marked cancelled before the map is cleared, since clearing
                // alone only drops the references.
                for (int i = 0; i < j; i++) {
                    CallbackTask b = (CallbackTask) array.valueAt(i);
                    b.cancelled = true;
                }
                array.clear();
                core.fillBlankTiles();
                // Here closeMarkerListener decides whether a CacheTask is posted to the table's
                // handler after the refill.
                if (closeMarkerListener) {
                    core.handler.post(new CacheTask(core, 0));
                }
                break;
        }
    }
}
