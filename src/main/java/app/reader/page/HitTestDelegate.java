/*
 * Resolves what lies under a point on the pager view, and turns page status lists into sorted
 * rectangles. hitTest checks link shapes first and looks for an image page only when no shape is
 * found. Its TapEvent never carries a navigation flag or an id. buildSortedRects pairs each
 * PageStatus's one-based page number with its displayed area.
 */
package app.reader.page;

import android.graphics.RectF;
import android.net.Uri;

import app.bookmarks.AppConfigUtils;
import app.pager.HitTester;
import app.pager.PageLayout;
import app.pager.PagerView;
import app.pager.ShapeCollection;
import app.pager.SheetLayout;
import app.pager.ViewListener;
import com.talbeza.bookreader.BookPageView;
import epub.EpubPublication;

import java.util.ArrayList;
import java.util.Arrays;

import jp.welvimex.android.mars.core.OverlayListener;
import jp.welvimex.android.mars.core.PageStatus;
import jp.welvimex.android.mars.core.RectChangeListener;
import jp.welvimex.android.mars.core.ViewerMarker;

public final class HitTestDelegate implements ViewerMarker, OverlayListener, HitTester,
    RectChangeListener, ViewListener {
  public final BookPageView view;

  // Hit types: 5 = string link, 6 = Uri link, 3 = image, 1 = nothing hit.
  public TapEvent hitTest(float x, float y) {
    PagerView maybePager = view.pagerView;
    SheetLayout sheetLayout = (maybePager != null) ? maybePager.pager : null;
    ShapeCollection marker = (sheetLayout != null) ? sheetLayout.findLinkAt(x, y) : null;
    int type;
    Uri link = null;
    // A shape found here ends the search even when it has neither a name nor a Uri, giving type 1
    // with no image lookup.
    if (marker != null) {
      String linkStr = marker.name;
      if (linkStr != null) {
        type = 5;
        link = Uri.parse(linkStr);
      } else {
        link = marker.uri;
        type = (link != null) ? 6 : 1;
      }
    } else {
      PagerView pager = view.pagerView;
      String imageKey = null;
      if (pager != null) {
        SheetLayout sheet = pager.pager;
        app.pager.PageStatus cachedStatus = null;
        if (sheet != null) {
          // Tiles are tried in order, and the first one that yields page info for the point wins.
          for (PageLayout tile : sheet.tiles) {
            app.pager.PageStatus info = sheet.createPageInfo(tile, tile.indexAt(x, y));
            if (info != null) {
              cachedStatus = info;
              break;
            }
          }
        }
        if (cachedStatus != null) {
          imageKey = cachedStatus.key;
          // For EPUB books the key passes through getSubstringBetween with the IMAGE marker before
          // parsing. A null result there, or a null key, gives type 1.
          if (view.pagerView.getBook() instanceof EpubPublication) {
            imageKey = AppConfigUtils.getSubstringBetween(imageKey, "//IMAGE:");
          }
        }
      }
      if (imageKey != null) {
        type = 3;
        link = Uri.parse(imageKey);
      } else {
        type = 1;
      }
    }
    return new TapEvent(x, y, type, false, link, null);
  }

  public HitTestDelegate(BookPageView view) {
    this.view = view;
  }

  public static PageRect[] buildSortedRects(ArrayList list) {
    PageRect[] result = new PageRect[list.size()];
    int i = 0;
    while (true) {
      if (i >= list.size()) {
        break;
      }
      // The page index becomes one-based, and the area is copied into a new RectF so later changes
      // to the status do not reach the result.
      result[i] = new PageRect(((PageStatus) list.get(i)).pageIndex + 1,
          new RectF(((PageStatus) list.get(i)).displayedArea));
      i++;
    }
    // The array is sorted in place by the view's DEFAULT_LOCK comparator, and an empty list gives
    // an empty array.
    Arrays.sort(result, BookPageView.DEFAULT_LOCK);
    return result;
  }
}
