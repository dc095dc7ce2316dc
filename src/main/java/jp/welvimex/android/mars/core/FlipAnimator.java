/*
 * Runs a timed page-flip animation. startFlip checks the gesture mode, the transition type and
 * whether a scroll is possible, then switches the controller side and records direction, start
 * time and a 250 ms duration. advance is polled each frame to compute progress in 0..1 and flush
 * the core command buffer; once time runs out it calls finish, which lays the pages out again and
 * resets the timing state. direction, startTime and duration together decide isRunning, so they
 * are set together and cleared together.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.Rect;

import constraintsolver.CommandType;
import epub.ShadowOverlay;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ページめくりアニメーションの制御ハンドラー.
 */
public final class FlipAnimator {

	public final ViewerCore viewer;
	public final ViewerStateController host;

	public final ShadowOverlay painter = new ShadowOverlay();
	public final PageDrawer overlay = new PageDrawer();
	public final FlingListener flingDetector;

	public ViewerCommand pageTarget;
	// 1:下, 2:上, 3:右, 4:左 へのフリック. 0:停止中
	public int direction;
	public int duration;
	public float progress;
	public long startTime;

	public int frameCount;
	public int startFrame;
	
	/**
	 * コンストラクタ.
	 * @param context Context
	 * @param viewer ViewerCore
	 * @param host ViewerStateController
	 */
	public FlipAnimator(Context context, ViewerCore viewer, ViewerStateController host) {
		this.overlay.alpha = 255;
		this.viewer = viewer;
		this.host = host;
		this.flingDetector = new FlingListener(this, context.getApplicationContext());
	}

	/**
	 * アニメーション進行.
	 * @return true:有効.
	 */
	public final boolean advance() {
		// Once time has run out but direction is still set, finish runs once and sets direction to
		// 0, so later calls just return false.
		if (!isRunning()) {
			if (direction != 0) {
				finish();
			}
			return false;
		}
		// Example: startTime 1000, now 1125 and duration 250 give 0.5; a late frame past 1250 is
		// clamped to 1.
		progress = (float)(System.currentTimeMillis() - startTime) / (float) duration;
		if (progress > 1.0f) {
			progress = 1.0f;
		}
		ViewerCore viewerCore = host.core.core;
		viewerCore.sendFlush();
		viewerCore.flushCommandBuffer();
		return true;
	}

	/**
	 * オーバーレイ描画.
	 * @param adapter ViewerAdapter
	 */
	public final void drawOverlay(ViewerAdapter adapter) {
		// Nothing is shaded unless a target page command has been assigned.
		if (pageTarget == null) {
			return;
		}
		// Each region of the adapter is shaded with both sides enabled, using the adapter's scale
		// and density.
		for (Rect rect : (CopyOnWriteArrayList<Rect>) adapter.getRegions()) {
			float state = adapter.getOffset();
			float zoom = adapter.getZoom();
			painter.drawShadow(rect, state, zoom, true, true);
		}
	}

	public final boolean isRunning() {
		if (direction == 0) {
			return false;
		}
		if (startTime == 0) {
			return false;
		}
		if (duration == 0) {
			return false;
		}
		// A zero direction, start time or duration each means idle; otherwise the animation is
		// running only while elapsed time is under the duration.
		return System.currentTimeMillis() - startTime < duration;
	}

	/**
	 * アニメーション終了.
	 */
	public final void finish() {
		if (direction != 0) {
			PagedSurfaceView view = host.core;
			PageLayout layoutManager = view.layoutManager;
			PageNavigator layout = view.pageNavigator;
			
			boolean slideMode = layout.isSlideMode();
			// Slide mode restores layout mode 1 (SINGLE_ALL); any other mode restores mode 2
			// (SINGLE_CENTER_ONLY).
			layoutManager.setLayoutMode(slideMode ? 1 : 2);
			
			layout.layoutFirstPage();
			layout.layoutThirdPage();
			layout.syncState();
			view.runPendingAction();
		}
		// The reset also happens when the animator is already idle, so a repeated finish only
		// clears fields.
		direction = 0;
		startTime = 0;
		duration = 0;
		progress = 0;
		overlay.alpha = 255;
	}

	/**
	 * アニメーション開始.
	 * @param direction フリック方向
	 * @param mode 操作種別
	 * @return true:アニメーション開始
	 */
	public final boolean startFlip(int direction, int mode) {
		ViewerStateController controller = host;
		PagedSurfaceView view = controller.core;
		
		// A running flip is never restarted or redirected; the request is refused.
		if (isRunning()) {
			return false;
		}
		
		ScrollMode gesture = view.pageChangingGesture;
		ViewerCore core = view.core;
		PageNavigator layout = view.pageNavigator;
		
		int ordinal = gesture.ordinal();
		// Fling requests (mode 2) are refused while the page-changing gesture has ordinal 2 or 3.
		if ((ordinal == 2 || ordinal == 3) && mode == 2) {
			return false;
		}
		// Only the FADE transition is animated here; any other transition makes the caller handle
		// the page change.
		if (layout.getEffectiveTransition() != PageTurnAnimation.FADE) {
			return false;
		}
		boolean vertical = layout.vertical;
		
		boolean rightToLeft = core.isRightToLeft();
		core.checkNotDestroyed();
		boolean toLeftMode = core.flagBit7;
		core.checkNotDestroyed();
		boolean toRightMode = core.flagBit6;
		
		// The block notifications in each case are sent before the scroll check, so they may go
		// out even when the flip is then refused and no state is recorded.
		switch (CommandType.ordinal(direction)) {
		case 0: {
			if (vertical && !toLeftMode) {
				view.notifyMovingBlockCleared(false);
			}
			if (!layout.canScrollPrevVertical()) {
				return false;
			}
			if (rightToLeft) {
				controller.activate();
			} else {
				controller.deactivate();
			}
			break;
		}
		case 1: {
			if (vertical && !toRightMode) {
				view.notifyMovingBlockRequested(false);
			}
			if (!layout.canScrollNextVertical()) {
				return false;
			}
			if (rightToLeft) {
				controller.deactivate();
			} else {
				controller.activate();
			}
			break;
		}
		case 2: {
			if (!vertical) {
				if (!rightToLeft && !toLeftMode) {
					view.notifyMovingBlockCleared(false);
				} else if (rightToLeft && !toRightMode) {
					view.notifyMovingBlockRequested(false);
				}
			}
			if (!layout.canScrollPrevHorizontal()) {
				return false;
			}
			controller.activate();
			break;
		}
		case 3: {
			if (!vertical) {
				if (rightToLeft && !toLeftMode) {
					view.notifyMovingBlockCleared(false);
				} else if (!rightToLeft && !toRightMode) {
					view.notifyMovingBlockRequested(false);
				}
			}
			if (!layout.canScrollNextHorizontal()) {
				return false;
			}
			controller.deactivate();
			break;
		}
		default: {
			throw new IllegalArgumentException("direction=".concat(String.valueOf(direction)));
		}
		}

		// Only now is the state recorded, which makes isRunning true for the next 250 ms.
		this.direction = direction;
		this.startTime = System.currentTimeMillis();
		duration = 250;
		
		// Computes the first progress value and flushes commands at once, then asks the view for a
		// redraw on the next animation frame.
		advance();
		
		view.postInvalidateOnAnimation();
		return true;
	}

}
