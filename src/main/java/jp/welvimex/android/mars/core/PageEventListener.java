/*
 * Marker interface with no methods; implementing it adds no obligations.
 */
package jp.welvimex.android.mars.core;

public interface PageEventListener {
}
