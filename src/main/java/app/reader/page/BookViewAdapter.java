/*
 * Presents a BookPageView to the pager as listener and callback and to the renderer as a client
 * callback, holding only that view.
 */
package app.reader.page;

import com.talbeza.bookreader.BookPageView;

import app.pager.PagerCallback;
import app.pager.PagerListener;
import jp.welvimex.android.mars.core.ClientCallback;

@SuppressWarnings({"AlibabaLowerCamelCaseVariableNaming", "AliFinalVariable"})
public final class BookViewAdapter implements PagerListener, PagerCallback, ClientCallback {
  public final BookPageView target;

  public BookViewAdapter(BookPageView ownerRef) {
    target = ownerRef;
  }
}
