package app.pager;

/**
 * Told when the drawing area changes or a page manipulation completes.
 */
public interface PagerCallback {
}
