/*
 * Worker thread that takes jobs from a blocking queue until stopped is set. It skips cancelled
 * jobs and passes any throwable from process, errors included, to the job's onError.
 */
package tiles;

import app.reader.page.ReaderException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public abstract class TileWorker extends Thread {
    public final BlockingQueue queue;
    public final int priority;

    public volatile boolean stopped = false;

    public TileWorker(BlockingQueue queue, int priority) {
        setName("ramen");
        this.queue = queue;
        this.priority = priority;
    }

    public abstract void process(TileJob job) throws IOException, ReaderException;

    @Override
    public final void run() {
        // Called inside run because setThreadPriority changes the calling thread, which must be
        // this worker.
        android.os.Process.setThreadPriority(priority);

        // stopped is checked only before each take, so a thread blocked in take keeps waiting
        // until a job or an interrupt arrives.
        while (!stopped) {
            TileJob job;
            try {
                job = (TileJob) queue.take();
            } catch (InterruptedException ignored) {
                // An interrupt does not end the loop; it only sends the thread back to check
                // stopped.
                continue;
            }

            try {
                if (job.cancelled) {
                    continue;
                }

                process(job);
            } catch (Throwable t) {
                job.onError(t);
            }
        }
    }
}
