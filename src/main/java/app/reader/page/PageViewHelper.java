/*
 * Holds a BookPageView for the pager, highlight, task and action callbacks it implements, and
 * offers static helpers over page statuses and touch events.
 */
package app.reader.page;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.pager.PageStatus;
import app.pager.PageViewHost;
import app.pager.PagerCallback;

import com.talbeza.bookreader.BookPageView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.welvimex.android.mars.core.ActionHandler;
import jp.welvimex.android.mars.core.HighlightListener;
import jp.welvimex.android.mars.core.TaskCallback;

public final class PageViewHelper implements PagerCallback, HighlightListener, TaskCallback,
		PageViewHost, ActionHandler {
	public final BookPageView view;

	public PageViewHelper(BookPageView view) {
		this.view = view;
	}

	public static PageRect[] sortRegions(ArrayList< PageStatus > pageStatuses) {
		PageRect[] pageRects = new PageRect[pageStatuses.size()];
		for (int i = 0; i < pageStatuses.size(); i++) {
			// Page numbers are one-based (pageIndex 0 becomes 1), and each area is copied into a
			// new RectF, so sorting and later edits leave the statuses untouched.
			pageRects[i] = new PageRect(pageStatuses.get(i).pageIndex + 1, new RectF(pageStatuses.get(i).displayedArea));
		}
		// Order comes from the BookPageView.DEFAULT_LOCK comparator.
		Arrays.sort(pageRects, BookPageView.DEFAULT_LOCK);
		return pageRects;
	}

	public static void pointerPositions(MotionEvent event) {
		PointF[] pointerPositions = new PointF[event.getPointerCount()];
		for (int i = 0; i < event.getPointerCount(); i++) {
			PointF loc = new PointF(event.getX(i), event.getY(i));
			pointerPositions[i] = loc;
		}
	}
}
