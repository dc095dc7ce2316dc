/*
 * Starts four TaskWorker threads at construction, all taking jobs from one unbounded queue;
 * callers such as CacheTask add jobs to that queue.
 */
package app.pager;

import java.util.concurrent.LinkedBlockingQueue;
import tiles.TileJob;
import tiles.TileWorker;

public final class WorkerPool {

  public final TileWorker[] workers;

  public final LinkedBlockingQueue<TileJob> queue;

  public WorkerPool() {
    queue = new LinkedBlockingQueue<>();
    workers = new TileWorker[4];
    for (int i = 0; i < 4; i++) {
      workers[i] = new TaskWorker(queue, 11);
      // start the loader thread
      workers[i].start();
    }
  }
}
