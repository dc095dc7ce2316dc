package app.pager;

/** Constraints for gestures that can change pages. */
public enum SwipeMode {
    FLICK_AND_SWIPE, // Flicks and page-transition swipes.
    FLICK, // Flicks only.
    SWIPE, // Page-changing swipes only. Do nothing for short flicks.
    /**
     * PageGestureListener neither drags sheets nor flicks pages in this mode.
     */
    DISABLE, // No page-changing gestures are accepted.
}
