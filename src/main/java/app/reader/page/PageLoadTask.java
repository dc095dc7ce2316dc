package app.reader.page;

import java.util.HashSet;

import tiles.TileJob;

@SuppressWarnings({"AlibabaAvoidComplexCondition", "AliControlFlowVarExpression"})
public final class PageLoadTask extends TileJob {
  public final int index;
  public final ResultListener listener;
  // pending and the inherited cancelled flag are per task. shutdown sets cancelled and reports
  // null results to listener.
  public final HashSet pending = new HashSet();
  public final LabeledValue[] requests;
  public final PageLoader owner;

  @Override
  public final void onError(Throwable exception) {
    // Errors are not handled on the worker thread. They are posted to the owner's main-looper
    // handler, which drops the task and reports no results.
    owner.handler.post(() -> {
      owner.queue.pending.remove(this);
      listener.onResults(null);
    });
  }

  public PageLoadTask(PageLoader owner, int index, LabeledValue[] requests, ResultListener listener) {
    this.owner = owner;
    this.index = index;
    this.requests = requests;
    this.listener = listener;
  }
}
