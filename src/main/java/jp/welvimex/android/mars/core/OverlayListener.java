/*
 * Marker interface with no methods; the page state updater casts it to HitTestDelegate.
 */
package jp.welvimex.android.mars.core;

public interface OverlayListener {
}
