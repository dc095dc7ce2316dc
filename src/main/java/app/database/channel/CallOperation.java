/*
 * Adapts an incoming call object and its reply handle to the WorkState contract. The method name
 * and arguments are read from the call, and results go out through a MethodResultWrapper built
 * around the reply handle.
 */
package app.database.channel;

import U3.m_2;
import U3.o_2;

import app.bridge.WorkState;

import java.util.Map;

import org.json.JSONObject;

public final class CallOperation extends WorkState {

    public final m_2 call;
    public final MethodResultWrapper resultHandler;

    /**
     * The reply handle is wrapped once here, so every getResultSink call returns the same wrapper.
     */
    public CallOperation(m_2 call, o_2 result) {
        super(1);
        this.call = call;
        this.resultHandler = new MethodResultWrapper(result);
    }

    @Override
    public final Object getArgument(String name) {
        return this.call.a(name);
    }

    @Override
    public final String getMethod() {
        return this.call.a;
    }

    @Override
    public final ResultSink getResultSink() {
        return this.resultHandler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final boolean hasTransactionId() {
        // The arguments may be absent, a Map or a JSONObject; any other type throws
        // ClassCastException instead of returning false.
        Object args = this.call.b;
        if (args == null) return false;
        if (args instanceof Map) return ((Map<String, Object>) args).containsKey("transactionId");
        if (args instanceof JSONObject) return ((JSONObject) args).has("transactionId");
        throw new ClassCastException();
    }
}
