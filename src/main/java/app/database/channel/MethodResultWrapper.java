/*
 * Forwards outcomes to a reply handle. ResultSink errors are reported under the fixed code
 * "sqlite_error", and the two extra callbacks send either a boolean success or a fixed
 * "permissionRequestInProgress" error.
 */
package app.database.channel;

import U3.o_2;

import com.dexterous.flutterlocalnotifications.f_2;

public final class MethodResultWrapper implements ResultSink, f_2 {

    public final o_2 result;

    public MethodResultWrapper(o_2 result) {
        this.result = result;
    }

    /**
     * The parameter order differs from the forwarded call: the message goes second and the data
     * third.
     */
    @Override
    public void error(Object data, String message) {
        this.result.error("sqlite_error", message, data);
    }

    @Override
    public void success(Object result) {
        this.result.success(result);
    }

    @Override
    public void m(boolean result) {
        this.result.success(result);
    }

    @Override
    public void i() {
        this.result.error("permissionRequestInProgress", "Another permission request is already in progress", null);
    }
}
