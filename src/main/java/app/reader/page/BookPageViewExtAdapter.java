/*
 * Ties a BookPageViewExt to the renderer's page-render, marker and JavaScript-message listener
 * interfaces, keeping that view as its only state.
 */
package app.reader.page;

import jp.welvimex.android.mars.core.JavaScriptMessageListener;
import jp.welvimex.android.mars.core.Marker;
import jp.welvimex.android.mars.core.PageRenderListener;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

public final class BookPageViewExtAdapter implements PageRenderListener, Marker, JavaScriptMessageListener {
  public final BookPageViewExt view;

  public BookPageViewExtAdapter(BookPageViewExt view) {
    this.view = view;
  }
}
