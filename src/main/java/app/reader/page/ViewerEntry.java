/*
 * Pairs a page view with whether page-task failures should also update its pager display.
 */
package app.reader.page;

import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

public final class ViewerEntry {
	public final BookPageViewExt view;
	public boolean notifyOnError;

	public ViewerEntry(BookPageViewExt view) {
		this.view = view;
	}
}
