package app.reader.page;

/**
 * Touch and swipe action modes.
 */
public enum TouchSwipeMode {
	FLICK_AND_SWIPE,
	FLICK,
	SWIPE,
	DISABLE
}
