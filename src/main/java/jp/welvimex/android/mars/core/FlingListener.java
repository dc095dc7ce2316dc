/*
 * Turns a fling into a page-flip request. The owned GestureDetector calls onFling, which drops
 * weak flings, picks a direction code and passes it with mode 2 to FlipAnimator.startFlip. onFling
 * returns true in every case, so the fling counts as consumed even when it is ignored.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * フリックイベントの検出ハンドラー.
 */
public final class FlingListener extends GestureDetector.SimpleOnGestureListener {

	public final FlipAnimator animator;
	public final GestureDetector detector;
	public final int velocityThreshold;

	/**
	 * コンストラクタ.
	 * @param animator FlipAnimator
	 * @param context Context
	 */
	public FlingListener(FlipAnimator animator, Context context) {
		this.animator = animator;
		detector = new GestureDetector(context, this);
		velocityThreshold = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float velocity = Math.max(Math.abs(velocityX), Math.abs(velocityY));
		// Scales the stronger axis by the device maximum. For example, with a maximum of 8000
		// px/s, a 600 px/s fling gives 0.075 and is ignored, while 1200 px/s gives 0.15 and goes
		// on.
		float normalizedVelocity = velocity / velocityThreshold;
		// 最大速度の1割未満のフリックは無視する
		if (normalizedVelocity < 0.1) {
			return true;
		}

		int direction;
		// Horizontal wins only when it is strictly larger, so a tie takes the vertical branch.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			direction = velocityX > 0 ? 3 : 4;
		} else {
			direction = velocityY > 0 ? 1 : 2;
		}
		animator.startFlip(direction, 2);
		return true;
	}

}
