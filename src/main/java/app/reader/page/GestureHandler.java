/*
 * Turns Android gesture callbacks into reader actions, with behavior chosen by mode. Mode 0 treats
 * the target as a BookPageView, mode 1 treats it as a BaseViewerActivity, and other modes defer to
 * the default listener. In mode 0, single and double taps are handed to the page's surface view
 * with a TapDispatcher. That dispatcher later converts the surface's TouchHit through toHitResult
 * into a TapEvent for the tap listener. Mode 1 records the touch point and resets auto play on
 * down and scroll, and hides the menu on fling.
 */
package app.reader.page;

import android.graphics.PointF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talbeza.bookreader.BookPageView;

import app.reader2.BaseViewerActivity;
import app.reader2.TapGestureHandler;
import jp.welvimex.android.mars.core.PagedSurfaceView;
import jp.welvimex.android.mars.core.TouchHit;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
  public final KeyEvent.Callback target;
  /**
   * Decides how target is cast in each callback, so a target whose type does not match the mode
   * fails with ClassCastException.
   */
  public final int mode;

  public GestureHandler(KeyEvent.Callback target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @SuppressWarnings("FallThrough")
  public static TapEvent toHitResult(TouchHit src) {
    float x = src.x;
    float y = src.y;
    int kind = src.kind - 1;
    String refId;
    boolean isNav = false;
    int hitType;
    Uri uriPart;
    switch (kind) {
      case 0:
        // Only kind 1 copies the navigation flag, while kind 7 shares type 1 but leaves the flag
        // false.
        isNav = src.navigation;
        // fall through
      case 6:
        hitType = 1;
        break;
      case 1:
        hitType = 2;
        break;
      case 2:
        hitType = 3;
        break;
      case 3:
        hitType = 4;
        break;
      case 4:
        hitType = 5;
        break;
      case 5:
        hitType = 6;
        break;
      default:
        throw new IllegalArgumentException();
    }
    // Type 1 carries no link data.
    if (hitType != 1) {
      refId = src.refId;
      uriPart = src.uri;
    } else {
      refId = null;
      uriPart = null;
    }
    return new TapEvent(x, y, hitType, isNav, uriPart, refId);
  }

  @Override
  public boolean onDown(MotionEvent ev) {
    switch (mode) {
      case 0:
        return super.onDown(ev);
      case 1: {
        BaseViewerActivity activity = (BaseViewerActivity) target;
        // Coordinates are truncated to whole pixels before being stored as the touch point.
        int px = (int) ev.getX();
        int py = (int) ev.getY();
        activity.touchPoint.set(px, py);
        activity.resetAutoPlay();
        return super.onDown(ev);
      }
      default:
        return super.onDown(ev);
    }
  }

  @Override
  public boolean onScroll(MotionEvent prev, MotionEvent cur, float dx, float dy) {
    switch (mode) {
      case 0:
        return super.onScroll(prev, cur, dx, dy);
      case 1: {
        BaseViewerActivity activity = (BaseViewerActivity) target;
        activity.resetAutoPlay();
        return super.onScroll(prev, cur, dx, dy);
      }
      default:
        return super.onScroll(prev, cur, dx, dy);
    }
  }

  @Override
  public void onLongPress(MotionEvent ev) {
    switch (mode) {
      case 0: {
        BookPageView view = (BookPageView) target;
        if (view.tapEventListener != null) {
          float lx = ev.getX();
          float ly = ev.getY();
          TapGestureHandler tap = (TapGestureHandler) view.tapEventListener;
          BaseViewerActivity activity = tap.viewer;
          // A long press acts only while a book is open and no media plays, and then hides the
          // menu and moves the page surface's scroll offset to the press point.
          if (activity.hasOpenBook() && !activity.pageView.isMediaPlaying()) {
            activity.hideMenu();
            BookPageView other = activity.pageView;
            if (!other.isMediaPlaying()) {
              PointF offset = new PointF(lx, ly);
              PagedSurfaceView surface = other.pagedSurfaceView;
              if (surface != null) {
                surface.setScrollOffset(offset.x, offset.y);
              }
            }
          }
        }
        break;
      }
      default:
        super.onLongPress(ev);
    }
  }

  @Override
  public boolean onFling(MotionEvent start, MotionEvent end, float vx, float vy) {
    switch (mode) {
      case 0:
        return super.onFling(start, end, vx, vy);
      case 1: {
        // A fling with no start event skips hiding the menu, but the default handling still runs.
        if (start != null) {
          ((BaseViewerActivity) target).hideMenu();
        }
        return super.onFling(start, end, vx, vy);
      }
      default:
        return super.onFling(start, end, vx, vy);
    }
  }

  @Override
  public boolean onDoubleTap(MotionEvent ev) {
    switch (mode) {
      case 0: {
        BookPageView v = (BookPageView) target;
        if (v.pagedSurfaceView != null) {
          // Gesture 2 is paired with a mode 1 dispatcher, which forwards only double-tap results.
          // Returning false when there is no surface leaves the tap unhandled for the detector.
          v.pagedSurfaceView.startTouchGesture(2, ev, new TapDispatcher(this, 1));
          return true;
        }
        return false;
      }
      default:
        return super.onDoubleTap(ev);
    }
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent ev) {
    switch (mode) {
      case 0: {
        BookPageView v = (BookPageView) this.target;
        if (v.pagedSurfaceView != null) {
          TapDispatcher dispatcher = new TapDispatcher(this, 0);
          // Gesture 1 is paired with the mode 0 dispatcher, which forwards only single-tap
          // results.
          v.pagedSurfaceView.startTouchGesture(1, ev, dispatcher);
          return true;
        }
        return false;
      }
      default:
        return super.onSingleTapConfirmed(ev);
    }
  }
}
