/*
 * Defers one call on a stored target until run is invoked, for example when posted to a handler or
 * executor. The kind chosen by the constructor decides how target is cast and which method gets
 * the integer argument. Kind 4 calls every task callback in a copied list, choosing success or
 * failure from the argument. Any other kind, including 6, applies the argument to a ViewAnimator's
 * delegate.
 */
package app.state;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.foreground.SystemForegroundService;

import app.anim.ViewAnimator;
import app.callback.IndexedCallback;
import app.ipc.ListenerHolder;
import app.session.ClientSession;
import app.task.TaskCallback;
import app.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class CallbackRunnable implements Runnable {
    // Selects which cast and call run() applies to target
    public final int kind;
    /**
     * Not final, so it can change between construction and run; the ViewAnimator constructor
     * starts it at -1.
     */
    public int argument;
    public final Object target;

    public CallbackRunnable(int arg, int kind, Object target) {
        this.kind = kind;
        this.argument = arg;
        this.target = target;
    }

    /**
     * Shortcut that fixes kind at 0.
     */
    public CallbackRunnable(int arg, PageNavigator target) {
        this.kind = 0;
        this.argument = arg;
        this.target = target;
    }

    // The throwable is accepted but not kept
    public CallbackRunnable(List list, int arg, Throwable throwable) {
        this.kind = 4;
        Preconditions.checkNotNull(list, "initCallbacks cannot be null");
        // Copying means later changes to the caller's list do not change which callbacks run.
        this.target = new ArrayList(list);
        this.argument = arg;
    }

    public CallbackRunnable(ViewAnimator target) {
        this.kind = 6;
        this.target = target;
        this.argument = -1;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((RecyclerView) this.target).k0(this.argument);
                return;
            case 1:
                ((ClientSession) this.target).handleCause(this.argument);
                return;
            case 2:
                ListenerHolder listenerHolder = (ListenerHolder) this.target;
                int i = this.argument;
                IndexedCallback indexedCallback = (IndexedCallback) listenerHolder.listener;
                // A holder with no listener is skipped without error.
                if (indexedCallback != null) {
                    indexedCallback.onIndex(i);
                    return;
                }
                return;
            case 3:
                ((SystemForegroundService) this.target).l.cancel(this.argument);
                return;
            case 4:
                ArrayList arrayList = (ArrayList) this.target;
                int size = arrayList.size();
                int state = this.argument;
                int index = 0;
                // Argument 1 sends onInitialized to each copied callback; any other value, such as
                // 0, sends onInitFailed to each, in list order. An empty list calls nothing.
                if (state != 1) {
                    while (index < size) {
                        TaskCallback taskCallback = (TaskCallback) arrayList.get(index);
                        taskCallback.onInitFailed();
                        index++;
                    }
                    return;
                } else {
                    while (index < size) {
                        TaskCallback taskCallback2 = (TaskCallback) arrayList.get(index);
                        taskCallback2.onInitialized();
                        index++;
                    }
                    return;
                }
            case 5:
                ((com.google.android.material.datepicker.m_2) this.target).j0.k0(this.argument);
                return;
            // Reached for every kind not listed above, such as 6.
            default:
                ((ViewAnimator) this.target).delegate.apply(this.argument, 4);
                return;
        }
    }
}
