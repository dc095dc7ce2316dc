/*
 * Declares an empty marker interface with no members.
 */
package jp.welvimex.android.mars.core;

public interface ViewerMarker {
}
