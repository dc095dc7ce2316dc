package app.ipc.lib;

import selection.AlertDialogBuilder;
import util.GeometryUtil;
import concurrent.NamedThreadFactory;
import tasks.Task;
import android.util.Log;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The parts of app.ipc.SelectionHandle that copy the FCM/GMS MessengerIpcClient internals, which nothing in the app creates and whose types no
 * registry serves; kept out of the build.
 */
final class SelectionHandle {
  public static SelectionHandle instance;

  /**
   * Keeps the application context rather than the context passed in; lineDrawable starts as an
   * empty request queue.
   */
  public SelectionHandle(Context context, ScheduledExecutorService scheduledExecutorService) {
    this.lineDrawable = new RequestQueue(this);
    this.color = 1;
    this.startDrawable = scheduledExecutorService;
    this.target = context.getApplicationContext();
  }

  /**
   * Later calls ignore the context; all requests share one executor thread.
   */
  public static synchronized SelectionHandle getInstance(Context context) {
    SelectionHandle selectionHandle;
    synchronized (SelectionHandle.class) {
      if (instance == null) {
        instance = new SelectionHandle(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
      }
      selectionHandle = instance;
    }
    return selectionHandle;
  }

  /**
   * Synchronized so concurrent callers cannot each replace the queue.
   */
  public synchronized Task enqueue(RequestTask requestTask) {
    if (Log.isLoggable("MessengerIpcClient", 3)) {
      Log.d("MessengerIpcClient", "Queueing ".concat(requestTask.toString()));
    }
    // A queue that no longer accepts requests is replaced by a fresh one.
    if (!((RequestQueue) this.lineDrawable).add(requestTask)) {
      this.lineDrawable = new RequestQueue(this);
      ((RequestQueue) this.lineDrawable).add(requestTask);
    }
    return requestTask.completion.task;
  }
}
