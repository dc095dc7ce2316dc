/*
 * Turns visible-page callbacks into PageChangeEvents for the view's pageChangeListener, carrying
 * one-based previous and current pages and milliseconds since the prior callback. lastPage and
 * lastTimeMillis start at -1, so the first event reports both as unknown.
 */
package app.reader.page;

import app.pager.VisiblePagesListener;

import com.talbeza.bookreader.BookPageView;

import java.util.Arrays;
import java.util.List;

import app.reader2.DocumentReadyListener;
import jp.welvimex.android.mars.core.PageViewTrackingListener;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

public final class PageChangeTracker implements PageViewTrackingListener, VisiblePagesListener {
	public final BookPageViewExt view;
	public int lastPage;
	public int[] lastPageIds;
	public long lastTimeMillis;

	public PageChangeTracker(BookPageViewExt view) {
		this.view = view;
		this.lastPage = -1;
		this.lastPageIds = null;
		this.lastTimeMillis = -1L;
	}

	public final void onPagesChanged(int newCurrentPage, List pageStatuses, boolean mightBeScrolling, boolean isForeground, boolean inAnimation) {
		BookPageView bookView = this.view;
		// Repeated identical page sets are dropped, except in scroll mode outside an animation,
		// where every callback is reported.
		if (inAnimation || bookView.pageAnimationType != PageTurnMode.SCROLL) {
			int[] pages = BookPageView.toPageNumbers(pageStatuses);
			if (Arrays.equals(this.lastPageIds, pages)) {
				return;
			}

			this.lastPageIds = pages;
		}

		long now = System.currentTimeMillis();
		ReaderListener readerListener = bookView.pageChangeListener;
		if (readerListener != null) {
			// Page numbers are reported one-based; -1 means unknown.
			int previousPage = -1;
			int elapsedMillis = -1;
			if (this.lastPage != -1) {
				// Example: lastPage 4 and newCurrentPage 5 give previous 5 and current 6.
				previousPage = this.lastPage + 1;
			}

			int currentPage = newCurrentPage + 1;
			long lastTime = this.lastTimeMillis;
			if (lastTime != -1L) {
				elapsedMillis = (int) (now - lastTime);
			}

			PageChangeEvent event = new PageChangeEvent(previousPage, currentPage, elapsedMillis, mightBeScrolling, isForeground);
			((DocumentReadyListener) readerListener).onDocumentLoaded(event);
		}

		// Updated even when no listener is set, so the next event measures from this call.
		this.lastPage = newCurrentPage;
		this.lastTimeMillis = now;
	}
}
