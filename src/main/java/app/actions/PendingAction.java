package app.actions;

import com.talbeza.bookreader.BookPageView;

import app.bookmark.BookmarkFragment;
import app.bookmark.ListItem;
import app.gallery.AsyncListAdapter;
import app.reader.page.ResultCallback;

/**
 * Looks up the page number of one list row and rebinds the row with it. kind 2 is a row of the
 * bookmark list, any other kind a row of the marker list.
 */
public final class PendingAction implements Runnable, ResultCallback {
    public final BookmarkFragment owner;
    public final int kind;
    public final ListItem item;

    public PendingAction(BookmarkFragment owner, int kind, ListItem item) {
        this.owner = owner;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void run() {
        BookPageView pageView = owner.getViewer().pageView;
        if (pageView != null) {
            pageView.requestPageNumber(item.getUri(), this);
        }
    }

    @Override
    public void accept(Object pageNumber) {
        item.count = (Integer) pageNumber;
        AsyncListAdapter adapter = kind == 2 ? owner.bookmarkAdapter : owner.markerAdapter;
        adapter.removeItem(item);
    }
}
