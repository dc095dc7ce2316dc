/*
 * Runnable with two modes over a PageSizeTable's pending tile loads, which are kept in blankTiles
 * by tile index. Mode 0 starts a load for every tile slot that is still null and not an
 * EmptyPageItem, replacing any pending task for that index. Any other mode cancels and forgets all
 * pending tasks. Queued tasks run on the WorkerPool held in settings.
 */
package app.pager;

import android.util.SparseArray;
import java.util.concurrent.LinkedBlockingQueue;
import tiles.Size;
import tiles.TileJob;

public final class CacheTask implements Runnable {

  public final PageSizeTable owner;
  public final int mode;

  public CacheTask(PageSizeTable layout, int i) {
    this.mode = i;
    this.owner = layout;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          PageSizeTable host = owner;
          SparseArray<CallbackTask> tileCache = host.blankTiles;
          // Nothing is queued while items is null or outOfMemoryMerge is set.
          if (host.items == null || host.outOfMemoryMerge) return;
          int length = host.tiles.length;
          for (int i = 0; i < length; i++) {
            Size[] cache = host.tiles;
            if (cache[i] == null) {
              SizeSpec spec = (SizeSpec) host.items.get(i);
              if (spec instanceof EmptyPageItem) continue;
              CallbackTask callbackTask = tileCache.get(i);
              if (callbackTask != null) {
                // The older task for the same index is flagged cancelled before it is replaced, so
                // blankTiles holds at most one live task per index.
                callbackTask.cancelled = true;
                tileCache.delete(i);
              }
              TileLoadCallback callback = new TileLoadCallback(i, 0, host, cache);
              SlotSource source = spec.source;
              TileLoadTask tileLoadTask = new TileLoadTask(host, callback, source);
              tileCache.put(i, tileLoadTask);
              WorkerPool pool = host.settings;
              LinkedBlockingQueue<TileJob> queue = pool.queue;
              // The worker threads take the task from this queue and call its process method.
              queue.add(tileLoadTask);
            }
          }
          break;
        }
      default:
        {
          SparseArray<CallbackTask> blankTiles = owner.blankTiles;
          int count = blankTiles.size();
          for (int i = 0; i < count; i++) {
            blankTiles.valueAt(i).cancelled = true;
          }
          blankTiles.clear();
          break;
        }
    }
  }
}
