package app.pager;

/**
 * Receives the pager's taps (PagerView.tapListener).
 */
public interface ViewListener {
}
