package app.dispatch;

import app.ipc.ListenerHolder;

public interface Dispatcher {
    void start();
    void quit();

    /** Wraps the token, if any, together with <code>runnable</code> and enqueues it. */
    default void post(DispatchToken token, Runnable runnable) {
        ListenerHolder guard = (token == null) ? null : new ListenerHolder(3, token);
        this.enqueue(new DispatchRequest(guard, runnable));
    }

    void enqueue(DispatchRequest request);

    }
