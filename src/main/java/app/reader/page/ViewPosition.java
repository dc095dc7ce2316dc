/*
 * Mutable pair of integers x and y, each zero unless set.
 */
package app.reader.page;

public final class ViewPosition {

	public int x;
	public int y;

	public ViewPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public ViewPosition() {
	}
}
