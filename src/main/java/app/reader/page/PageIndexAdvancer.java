/*
 * Adapts the renderer's result callback to the app's own one, turning the page index it receives
 * into the number the next callback expects.
 */
package app.reader.page;

// Forwards the one-based page number, or -1 for a negative index.
@SuppressWarnings({"ClassNamingConvention", "RedundantSuppression"})
public final class PageIndexAdvancer implements jp.welvimex.android.mars.core.ResultCallback {
  public final ResultCallback next;

  public PageIndexAdvancer(ResultCallback next) {
    this.next = next;
  }

  @Override
  public final void accept(Object value) {
    Integer pageIndex = (Integer) value;
    int incremented = pageIndex;
    // Example: 0 becomes 1 and 4 becomes 5, while any negative index, such as -3, is reported as
    // -1.
    if (incremented < 0) {
      next.accept(-1);
      return;
    }
    incremented = pageIndex + 1;
    next.accept(incremented);
  }
}
