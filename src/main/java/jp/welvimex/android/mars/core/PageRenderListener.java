/*
 * Marker interface with no methods; the page state updater casts it to BookPageViewExtAdapter.
 */
package jp.welvimex.android.mars.core;

public interface PageRenderListener {
}
