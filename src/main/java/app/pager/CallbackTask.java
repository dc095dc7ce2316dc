/*
 * Base for worker jobs that hand one result to a ResultCallback, either posted to a Handler or
 * called directly.
 */
package app.pager;

import android.os.Handler;
import app.dispatch.DispatchTask;
import app.reader.page.ResultCallback;
import tiles.TileJob;

public abstract class CallbackTask extends TileJob {

  public final ResultCallback callback;
  public final Handler handler;

  public CallbackTask(Handler handler, ResultCallback callback) {
    this.handler = handler;
    this.callback = callback;
  }

  public abstract void process();

  @Override
  public final void onError(Throwable e) {
    // Failures deliver null, so callbacks must accept null.
    deliver(null);
  }

  public final void deliver(final Object value) {
    // The cancelled check here covers only the direct path.
    if (handler != null) handler.post(new DispatchTask(this, 28, value));
    else if (!cancelled) callback.accept(value);
  }
}
