/*
 * Base for queued work; TileWorker skips a job whose cancelled flag is set and passes any failure
 * to onError.
 */
package tiles;

public abstract class TileJob {

    public boolean cancelled = false;

    public abstract void onError(Throwable t);
}
