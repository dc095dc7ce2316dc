/*
 * Runs a follow-up refresh on a BookmarkFragment, chosen by step, and is handed to submitList
 * alongside a new list. Steps 0 to 3 refresh both lists, the view, the markers or the bookmarks.
 * Any other step also notifies the pager's adapter before refreshView.
 */
package app.bookmark;

public final class UpdateTask implements Runnable {
    public final BookmarkFragment owner;
    public final int step;

    public UpdateTask(BookmarkFragment owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public void run() {
        BookmarkFragment owner = this.owner;
        switch (this.step) {
            case 0:
                // Both lists are refreshed only while the fragment is not being removed.
                if (!owner.isRemoving()) {
                    owner.refreshItems(owner.bookmarkAdapter);
                    owner.refreshItems(owner.markerAdapter);
                }
                break;
            case 1:
                owner.refreshView();
                break;
            case 2:
                owner.refreshItems(owner.markerAdapter);
                break;
            case 3:
                owner.refreshItems(owner.bookmarkAdapter);
                break;
            // Every step outside 0 to 3 lands here, so the whole pager is rebound and not just one
            // list.
            default:
                owner.pager.getAdapter().notifyDataSetChanged();
                owner.refreshView();
                break;
        }
    }
}
