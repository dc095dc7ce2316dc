/*
 * Presents a coroutine job as a listenable future. The constructor creates a settable future and
 * registers a completion handler on the job that is given this object. Get, timed get, listener
 * registration, cancel and isDone all forward to the settable future, while isCancelled inspects
 * its stored value directly.
 */
package app.work;

import app.concurrent.ComputableFuture;
import app.coroutines.CallbackWrapper;
import app.coroutines.CoroutineJob;
import app.futures.CancelledState;
import app.futures.SettableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CallbackFuture implements ComputableFuture {
    public final SettableFuture future;

    @Override
    public final Object get() throws InterruptedException {
        return this.future.get();
    }

    @Override
    public final Object get(long j, TimeUnit unit) throws InterruptedException, TimeoutException {
        return this.future.get(j, unit);
    }

    public CallbackFuture(CoroutineJob job) {
        SettableFuture settableFuture = new SettableFuture();
        this.future = settableFuture;
        CompletionCallback listener = new CompletionCallback(0, this);
        job.addCompletionHandler(false, true, new CallbackWrapper(listener));
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        this.future.addListener(listener, executor);
    }

    @Override
    public final boolean cancel(boolean complete) {
        return this.future.cancel(complete);
    }

    @Override
    public final boolean isCancelled() {
        // Cancellation is recognised only when the stored value is a CancelledState; any other
        // value, null included, gives false.
        Object obj = this.future.value;
        return obj instanceof CancelledState;
    }

    @Override
    public final boolean isDone() {
        return this.future.isDone();
    }
}
