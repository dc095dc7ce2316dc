/*
 * Marker interface with no methods; the page state updater casts it to PageChangeTracker.
 */
package jp.welvimex.android.mars.core;

public interface PageViewTrackingListener {
}
