/*
 * Receives the change entries of a finished load, and shutdown and task errors report null.
 */
package app.reader.page;

import changes.ChangeEntry;

@FunctionalInterface
public interface ResultListener {
  void onResults(ChangeEntry[] changeResults);
}
