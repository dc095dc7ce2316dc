/*
 * Answers page-limit queries for a BookPageViewExt with fixed values, limit -1 and fallback page
 * 0, whatever the stored view holds.
 */
package app.reader.page;

import app.pager.PageLimitSource;
import jp.welvimex.android.mars.core.DisplayablePageProvider;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

public final class DisplayablePages implements DisplayablePageProvider, PageLimitSource {
  public final BookPageViewExt ext;

  @Override
  public int getDisplayableLimitPage() {
    return -1;
  }

  @Override
  public int getFallbackPage() {
    return 0;
  }

  public DisplayablePages(BookPageViewExt ext) {
    this.ext = ext;
  }
}
