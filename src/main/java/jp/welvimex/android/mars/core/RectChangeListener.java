/*
 * Marker interface with no methods; the display area tracker casts it to HitTestDelegate.
 */
package jp.welvimex.android.mars.core;

public interface RectChangeListener {
}
