/*
 * Marker interface with no methods, so implementing it requires nothing.
 */
package jp.welvimex.android.mars.core;

public interface ActionHandler {
}
