package app.reader.page;

import android.view.View;

import selection.SelectionGestureState;

public final class ViewPosition {

	public int x;
	public int y;

	public ViewPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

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

	public ViewPosition() {
	}
}
