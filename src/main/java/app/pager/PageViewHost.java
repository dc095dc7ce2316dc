package app.pager;

/**
 * Receives the pager's pinch gestures (PagerView.pinchGestureListener).
 */
public interface PageViewHost {
}
