package jp.welvimex.android.mars.core;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drags and flings in slide mode: a drag moves the pages (a swipe turns them once it passes the
 * middle), a fling that PageNavigator counts as a page turn turns the page, any other fling
 * scrolls a zoomed page. Curl and fade gestures are left to their own listeners.
 */
public final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PagedSurfaceView view;

    public TouchGestureListener(PagedSurfaceView view) {
        this.view = view;
    }

    private boolean slideGestures() {
        PageNavigator n = view.pageNavigator;
        return view.scrollEnabled && n.getEffectiveTransition() == PageTurnAnimation.SLIDE
                && view.core.flagBit0;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!slideGestures()) {
            return false;
        }
        PageNavigator n = view.pageNavigator;
        int dx = (int) distanceX;
        int dy = (int) distanceY;
        // The cross axis never leaves the page; the paging axis does only when swipes may turn
        // pages.
        boolean swipe = n.reader.isPageTurnAllowed(2);
        if (n.vertical || !swipe) {
            dx = clamp(n.getHorizontalOffset(), dx, n.getMinHorizontalOffset());
        }
        if (!n.vertical || !swipe) {
            dy = clamp(n.getVerticalOffset(), dy, n.getMinVerticalOffset());
        }
        n.scrollBy(dx, dy);
        n.syncState();
        return true;
    }

    /** The part of a move by d (offset - d) that keeps offset within [min, 0]. */
    private static int clamp(int offset, int d, int min) {
        int moved = Math.max(min, Math.min(0, offset - d));
        return offset - moved;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        PageNavigator n = view.pageNavigator;
        if (!slideGestures() || !n.scroller.isFinished()) {
            return false;
        }
        if (n.isFlingPageTurn(velocityX, velocityY)) {
            if (!n.reader.isPageTurnAllowed(3)) {
                return false;
            }
            int action;
            if (n.vertical) {
                action = velocityY > 0.0f ? 1 : 2;
            } else {
                action = velocityX > 0.0f ? 3 : 4;
            }
            return view.moveByPage(action, null);
        }
        n.scroller.fling(n.getHorizontalOffset(), n.getVerticalOffset(), velocityX, velocityY,
                n.getMinHorizontalOffset(), 0, n.getMinVerticalOffset(), 0);
        view.postInvalidateOnAnimation();
        return true;
    }
}
