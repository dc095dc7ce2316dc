/*
 * Turns horizontal drags and flings into page-curl requests on a PageCurlAnimator, through a
 * GestureDetector built around this listener. onDown stores the normalized down point and clears
 * the per-gesture state. The first onScroll picks a side from the scroll direction, asks the owner
 * to start a curl and fixes the vertical sign. Later scrolls accumulate and clamp an offset and a
 * finger delta and pass them to computeCurl. onFling hands a fast horizontal fling to
 * startAnimation, noting whether it agrees with the direction a scroll already chose.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class FlickGestureListener extends GestureDetector.SimpleOnGestureListener {

	public boolean active; // True when the gesture is in progress.
	public Boolean lockedAxis; // null until a scroll starts, then whether it began with a negative vertical distance
	public final GestureDetector detector;
	public final PageCurlAnimator owner;
	public final PointF downPoint = new PointF(); // Down point
	public final PointF offset = new PointF(); // Offset passed on to the curl computation
	public final PointF delta = new PointF(); // Finger offset from down point
	public int lastDirection;
	public final int maxFlingVelocity;

	public FlickGestureListener(PageCurlAnimator owner, Context context) {
		this.owner = owner;
		this.detector = new GestureDetector(context, this);
		this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		PageCurlAnimator owner = this.owner;
		this.downPoint.set(
				owner.toNormalizedX(e.getX()),
				owner.toNormalizedY(e.getY()));
		this.delta.set(0, 0);
		this.lastDirection = 0; // reset
		this.lockedAxis = null;
		this.active = true;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (this.active) {
			// Speed as a fraction of the platform maximum, for example 800 px/s against a maximum
			// of 8000 gives 0.1, which still passes the check below.
			float velocity = Math.abs(velocityX) / this.maxFlingVelocity;
			// Flings slower than a tenth of the maximum velocity are ignored.
			if (!(velocity < 0.1)) {
				// Uses the same mapping as onScroll: rightward motion gives 3 and leftward gives
				// 4.
				int direction = velocityX > 0 ? 3 : 4;
				PageCurlAnimator owner = this.owner;
				// True when no scroll has picked a direction yet, or when the fling keeps the
				// scrolled direction.
				boolean preserve = this.lastDirection == 0 || (direction == this.lastDirection);
				owner.startAnimation(direction, 250, 3, preserve);
			}
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (this.active) {
			Boolean locked = this.lockedAxis;
			PointF down = this.downPoint;
			PointF offset = this.offset;
			float ox = 0;
			float oy = 0;
			float dx = 0;
			float dy = 0;
			PageCurlAnimator owner = this.owner;
			if (locked == null) {
				// distanceX is the previous position minus the current one, so a negative value
				// means the finger moved right.
				int direction = distanceX < 0 ? 3 : 4;
				if (!owner.tryStartCurl(direction, 2)) {
					// Curl could not be started
					return true;
				}

				// Pairs the neighbour on that side with the current page.
				if (direction == 3) {
					owner.turnChecker.activate();
				} else {
					owner.turnChecker.deactivate();
				}
				this.lastDirection = direction;

				this.lockedAxis = distanceY < 0 ? Boolean.TRUE : Boolean.FALSE;
				// Starts from the normalized left edge for side 3 or the right edge for side 4, at
				// the down point's height.
				offset.set(owner.toNormalizedX(direction == 3 ? 0 : owner.viewWidth), down.y);
			}
			// Each step adds a value built from twice the step distance, measured from the view
			// centre.
			dx = owner.viewWidth / 2f - 2 * distanceX;
			dy = owner.viewHeight / 2f - 2 * distanceY;
			ox = owner.toNormalizedX(dx);
			oy = owner.toNormalizedY(dy);
			offset.offset(ox, oy);

			dx = owner.toNormalizedX(e2.getX()) - down.x;
			dy = owner.toNormalizedY(e2.getY()) - down.y;
			delta.set(dx, dy);

			// In mode 1, x may range over [-1, 1]. Otherwise edge side 2 limits x to [0, 1] and
			// any other side limits it to [-1, 0].
			int edge = owner.getEdgeSide();
			float minOX;
			float maxOX;
			if (owner.mode == 1) {
				minOX = -1;
				maxOX = 1;
			} else if (edge != 2) {
				minOX = -1;
				maxOX = 0;
			} else {
				minOX = 0;
				maxOX = 1;
			}
			if (offset.x < minOX) {
				offset.x = minOX;
			} else if (offset.x > maxOX) {
				offset.x = maxOX;
			}
			if (offset.y < -1) {
				offset.y = -1;
			} else if (offset.y > 1) {
				offset.y = 1;
			}
			if (delta.x < -1) {
				delta.x = -1;
			} else if (delta.x > 1) {
				delta.x = 1;
			}
			if (delta.y < -1) {
				delta.y = -1;
			} else if (delta.y > 1) {
				delta.y = 1;
			}
			// Keeps delta.y strictly on the side chosen at the first scroll. For example, with
			// lockedAxis true a delta.y of 0.2 becomes -0.000001, so it is never zero or of the
			// other sign.
			if (this.lockedAxis && delta.y > -0.000001f) {
				delta.y = -0.000001f;
			} else if (!this.lockedAxis && delta.y < 0.000001f) {
				delta.y = 0.000001f;
			}

			owner.computeCurl(offset, delta);
		}
		return true;
	}
}
