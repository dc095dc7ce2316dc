/*
 * A BookPageView that lets an optional GestureDetector observe every touch reaching
 * onInterceptTouchEvent without changing the intercept decision.
 */
package jp.welvimex.android.publus.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talbeza.bookreader.BookPageView;

public class BookPageViewExt extends BookPageView {

	public GestureDetector gestureDetector;

	public BookPageViewExt(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (null != gestureDetector) {
			// The detector's result is ignored, so it only watches, and super alone decides
			// interception.
			gestureDetector.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setGestureDetector(final GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
}
