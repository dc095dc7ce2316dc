/*
 * Wraps a plain argument map as a WorkState whose outcome is collected in an OperationResult.
 * After the work runs, addSuccessResult or addErrorResult appends to a caller's list a map keyed
 * "result", or a map keyed "error" holding code, message and data. When the operation was built to
 * suppress results, neither method appends anything.
 */
package app.database.channel;

import app.bridge.OperationResult;
import app.bridge.WorkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MapOperation extends WorkState {

    public final Map arguments;
    public final OperationResult response;
    public final boolean suppressResult;

    public MapOperation(Map arguments, boolean suppressResult) {
        super(1);
        this.response = new OperationResult();
        this.arguments = arguments;
        this.suppressResult = suppressResult;
    }

    /**
     * Code and message are cast to String, so a non-string value in either throws
     * ClassCastException; data is copied as it is.
     */
    public final void addErrorResult(ArrayList results) {
        if (!this.suppressResult) {
            HashMap<String, Object> result = new HashMap<>();
            HashMap<String, Object> error = new HashMap<>();
            OperationResult response = this.response;
            error.put("code", (String) response.code);
            error.put("message", (String) response.message);
            error.put("data", response.data);
            result.put("error", error);
            results.add(result);
        }
    }

    public final void addSuccessResult(ArrayList results) {
        if (!this.suppressResult) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("result", this.response.result);
            results.add(result);
        }
    }

    @Override
    public final Object getArgument(String name) {
        return this.arguments.get(name);
    }

    @Override
    public final String getMethod() {
        // The method name is the "method" entry of the same map that holds the arguments, so a
        // missing entry gives null.
        return (String) this.arguments.get("method");
    }

    @Override
    public final boolean suppressesResult() {
        return this.suppressResult;
    }

    @Override
    public final ResultSink getResultSink() {
        return this.response;
    }

    @Override
    public final boolean hasTransactionId() {
        return this.arguments.containsKey("transactionId");
    }
}
