/*
 * Mutable holder of two flags and two untyped objects; it implements Callback.
 */
package app.reader.page;

import jp.welvimex.android.mars.core.Callback;

public final class ViewState implements Callback {
    public boolean enabled;
    public boolean visible;
    public Object extra;
    public Object payload;
}
