/*
 * Worker over a shared TileJob queue that runs each job through CallbackTask.process, so any other
 * job type fails the cast.
 */
package app.pager;

import java.util.concurrent.BlockingQueue;
import tiles.TileJob;
import tiles.TileWorker;

public final class TaskWorker extends TileWorker {

  public TaskWorker(BlockingQueue<TileJob> queue, int i) {
    super(queue, i);
  }

  @Override
  public final void process(TileJob task) {
    ((CallbackTask) task).process();
  }
}
