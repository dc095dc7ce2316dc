/*
 * Unbounded queue of page load tasks that also records each task passed to add in a pending list,
 * which shutdown walks to cancel tasks.
 */
package app.reader.page;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class TrackedQueue extends LinkedBlockingQueue {
  public final ArrayList pending = new ArrayList();

  public final boolean addEntry(PageLoadTask task) {
    pending.add(task);
    return super.add(task);
  }

  @Override
  public final boolean add(Object e) {
    // Anything other than a PageLoadTask fails the cast.
    return addEntry((PageLoadTask) e);
  }
}
