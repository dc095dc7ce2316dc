package jp.welvimex.android.publus.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The layout still tracks its own pressed state, and only passing it down is suppressed.
 */
public class UnPressableLinearLayout extends LinearLayout {

	public UnPressableLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// The pressed state is not passed on to child views.
	@Override
	public final void dispatchSetPressed(final boolean pressed) {
	}
}
