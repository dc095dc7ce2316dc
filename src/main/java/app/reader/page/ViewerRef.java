package app.reader.page;

/**
 * Holds one TouchState. The reference cannot be reassigned.
 */
public final class ViewerRef {
	public final TouchState target;

	public ViewerRef(TouchState target) {
		this.target = target;
	}
}
