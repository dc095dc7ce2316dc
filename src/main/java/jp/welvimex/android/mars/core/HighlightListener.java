package jp.welvimex.android.mars.core;

/**
 * Marker interface with no methods; the page state updater casts it to PageViewHelper.
 */
public interface HighlightListener {
}
