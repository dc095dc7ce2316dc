package app.reader.page.lib;

import android.view.View;

import selection.SelectionGestureState;

/**
 * The part of app.reader.page.ViewPosition that copies RecyclerView's ItemAnimator.ItemHolderInfo
 * (setFrom a view holder), which nothing in the app calls; kept out of the build.
 */
final class ViewPosition {
	public int x;
	public int y;

    /**
     * Copies only the view's left and top, which are relative to its parent.
     */
    public void readFromView(SelectionGestureState state) {
        View v = state.view;
        this.x = v.getLeft();
        this.y = v.getTop();
        v.getRight();
        v.getBottom();
    }
}
