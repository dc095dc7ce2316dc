package app.reader.page;

/**
 * Holds the callback of one jump, told when the jump completes. The reference cannot be
 * reassigned.
 */
public final class ViewerRef {
	public final ResultCallback target;

	public ViewerRef(ResultCallback target) {
		this.target = target;
	}
}
