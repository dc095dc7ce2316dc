/*
 * Declares an empty interface with no methods.
 */
package jp.welvimex.android.mars.core;

public interface Marker {
}
