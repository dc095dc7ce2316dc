/*
 * Holds a touch's kind, start coordinates and TapDispatcher, fixed at construction, plus a
 * consumed flag that starts false.
 */
package jp.welvimex.android.mars.core;

import app.reader.page.TapDispatcher;

public final class TouchSample {

	public final int kind;
	public final float startX;
	public final float startY;
	public final TapDispatcher handler;
	public boolean consumed;

	// The fourth argument is accepted but not stored.
	public TouchSample(int kind, float startX, float startY, float reserved, TapDispatcher handler) {
		this.kind = kind;
		this.startX = startX;
		this.startY = startY;
		this.handler = handler;
		this.consumed = false;
	}
}
