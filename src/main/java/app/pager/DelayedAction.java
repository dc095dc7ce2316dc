/*
 * Deferred step of SlotController.loadKey: mode 0 starts a page load for the key, and any other
 * mode calls loadKey again.
 */
package app.pager;

import tiles.LoadRequest;
import tiles.ReaderSession;
import app.dispatch.DispatchTask;

public final class DelayedAction implements Runnable {

  public final SlotController owner;
  public final String key;
  public final int mode;

  public DelayedAction(SlotController owner, String key, int i) {
    this.mode = i;
    this.owner = owner;
    this.key = key;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          SlotController owner = this.owner;
          // An action posted before a newer loadKey or a reset finds a different key and does
          // nothing.
          if (key.equals(owner.key)) {
            // Marks the slot loaded before the request is issued.
            owner.state = 4;
            ReaderSession session = owner.host;
            int width = owner.pageWidth;
            int height = owner.pageHeight;
            if (width == 0 && height == 0) {
              throw new IllegalArgumentException();
            }
            // The earlier request is cancelled first, so only the new LoadRequest stays on the
            // session.
            session.cancelLoad();
            LoadRequest request =
                session.loadRequest = new LoadRequest(session, key, height, key, width);
            session.scheduler.execute(new DispatchTask(session, 9, request));
          }
          break;
        }
      default:
        {
          owner.loadKey(key);
          break;
        }
    }
  }
}
