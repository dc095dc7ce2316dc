/*
 * Runs one small job picked by kind, using two fields, target and payload, whose types depend on
 * that kind. Several kinds move work between a registry and its transporters, or run a task and
 * then schedule the next. Others deliver a provider at most once, or collect provider values.
 * Others complete, cancel or chain futures for background work, often deciding under the owner's
 * lock. The rest update a crash key and persist it, upload reports and release a latch, delete an
 * app by name, or apply thread priority and StrictMode policy before running a task.
 */
package app.dispatch.lib;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.StrictMode;
import androidx.fragment.app.A_2;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import app.activity.BackAwareActivity;
import app.activity.BackDispatcher;
import app.apps.AppInstance;
import app.callback.DocumentLoadCallback;
import app.completion.ResultSource;
import app.components.DeferredProvider;
import app.components.LazyProviderSet;
import app.content.ContentHost;
import app.crash.CrashCore;
import app.crash.FlagStore;
import app.delivery.DeliveryContext;
import app.delivery.DeliveryRuntime;
import app.document.DocumentAction;
import app.document.DocumentEntry;
import app.document.DocumentFragment;
import app.executor.CancelledState;
import app.executor.SettableFuture;
import app.font.BoldCheckBoxPlugin;
import app.futures.BaseFuture;
import app.inject.ProviderHandler;
import app.inject.ValueProvider;
import app.ipc.ListenerHolder;
import app.jobs.EffectJob;
import app.listeners.StateListener;
import app.logging.WorkerLog;
import app.overlay.ViewerSession;
import app.pager.PageCallback;
import app.pager.PageDimensions;
import app.pager.PageEntry;
import app.pager.PageLoader;
import app.pager.PageRequest;
import app.plugin.CorePlugin;
import app.priority.DeliveryPriority;
import app.render.GuardedConsumer;
import app.render.PageController;
import app.render.PageLayout;
import app.render.PageRenderer;
import app.render.PendingTexture;
import app.reports.ReportSender;
import app.resolver.ContentResolverProxy;
import app.results.RetryResult;
import app.surface.SurfaceRegistry;
import app.tasks.SwitchTask;
import app.text.TextLimits;
import app.threads.PriorityThreadFactory;
import app.threads.TaskFuture;
import app.trackers.StateTracker;
import app.transport.TransportHandle;
import app.work.ExecutedListener;
import app.work.WorkProcessor;
import app.work.WorkSpec;
import app.work.WorkToken;
import app.workcontrol.WorkTimeLimiter;
import app.workers.BackgroundWorkers;
import app.workmodel.RefHolder;
import app.workmodel.WorkId;
import app.workutils.ForegroundTask;
import app.workutils.SequentialExecutor;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicMarkableReference;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

/**
 * The branches of app.dispatch.DispatchTask that copy library internals (a keyed task scheduler, Firebase
 * components and Crashlytics, WorkManager, firebase_messaging, androidx.activity) or that nothing in the app
 * creates (2, 10, 27); their types are served by no registry, so they stay out of the build.
 */
final class DispatchTask {
    /**
     * Picks the branch of run(); the constructor shown sets 1.
     */
    private final int kind;
    private final Object payload;
    private final Object target;

    /**
     * With kind 1, payload is the registry and target the transporter being moved to running.
     */
    public DispatchTask(PromptDialogFragment registry, ThreadTransporter transporter) {
        kind = 1;
        payload = registry;
        target = transporter;
    }

    /**
     * Tells each executed-listener about payload's id with false, holding the processor lock while
     * they are called.
     */
    private final void notifyExecuted() {
        WorkProcessor processor = (WorkProcessor) target;
        WorkId id = (WorkId) payload;
        synchronized (processor.lock) {
            ArrayList listeners = processor.listeners;
            int size = listeners.size();
            int index = 0;
            while (index < size) {
                Object listener = listeners.get(index);
                index++;
                ((ExecutedListener) listener).onExecuted(id, false);
            }
        }
    }

    /**
     * Reads areConstraintsUnmet and sets the worker's future under one lock: with unmet
     * constraints the future gets a RetryResult, otherwise it follows the inner job's outcome.
     */
    private final void applyInnerFuture() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
        EffectJob inner = (EffectJob) payload;
        synchronized (worker.lock) {
            if (worker.areConstraintsUnmet) {
                SettableFuture future = worker.future;
                String tag = WorkerLog.TAG;
                future.set(new RetryResult());
            } else {
                worker.future.setFuture(inner);
            }
        }
    }

    public final void run() {
        Object arg;
        switch (kind) {
            case 0: {
                ThreadTransporter owner = (ThreadTransporter) target;
                DispatchRequest request = (DispatchRequest) payload;
                // The request runs first and is then recorded as current, so owner.next runs with
                // the finished request in place.
                request.runnable.run();
                owner.current = request;
                owner.next.run();
                return;
            }

            case  1:{
                ThreadTransporter owner = (ThreadTransporter) target;
                PromptDialogFragment owner1 = (PromptDialogFragment) payload;
                synchronized(owner1){
                    // The running set is copied before this transporter is added. For example,
                    // with A and B running, C moves from waiting to running and is scheduled
                    // first, then A and B from the copy.
                    arg = new HashSet((HashSet) owner1.running);
                    ((HashSet) owner1.waiting).remove(owner);
                    ((HashSet) owner1.running).add(owner);
                    DispatchRequest request = owner.current;
                    ListenerHolder guard;
                    // Keyed requests are forgotten unless their token is still active.
                    if (request == null || (guard = request.guard) == null || !((DispatchToken) guard.held).isActive()) {
                        // A null current request or null key leaves tokenRequests untouched.
                        if ((owner.current != null ? owner.current.key() : null) != null) {
                            ((HashMap) owner1.tokenRequests).remove(owner.current == null ? null : owner.current.key());
                        }
                    }
                    owner1.schedule(owner);
                    Iterator iter = ((HashSet) arg).iterator();
                    while(iter.hasNext()) owner1.schedule((ThreadTransporter) iter.next());
                } // <-- synchronized
                return;
            }

            case  2: {
                DocumentFragment owner = (DocumentFragment) target;
                DocumentEntry entry = (DocumentEntry) payload;
                DocumentAction action = owner.pendingAction;
                String name = entry.name();
                Uri uri = entry.uri();
                ContentResolverProxy resolver = owner.requireScreen().resolver;
                DocumentLoadCallback callback = new DocumentLoadCallback(owner, action, name);
                // prepare is called before the loader starts on the entry's uri; the callback
                // carries the pending action and the entry name.
                resolver.prepare();
                ((ContentHost) resolver.host).loader.load(uri, callback);
                return;
            }

            case  3: ((BoldCheckBoxPlugin) target).onTypefaceLoaded((Typeface) payload); return;

            case  4: {
                DeferredProvider owner = (DeferredProvider) target;
                ValueProvider owner0 = (ValueProvider) payload;
                // A provider can be delivered once; a second call finds delegate no longer EMPTY
                // and throws.
                if(owner.delegate != DeferredProvider.EMPTY) throw new IllegalStateException("provide() can be called only once.");
                // The handler is taken and cleared under the lock but called after it is released,
                // with the new provider.
                synchronized(owner) { arg = owner.handler; owner.handler = null; owner.delegate = owner0; }
                ((ProviderHandler) arg).handle(owner0);
                return;
            }

            case  5: {
                LazyProviderSet owner = (LazyProviderSet) target;
                ValueProvider owner0 = (ValueProvider) payload;
                synchronized(owner) {
                    // Before values exist the provider is queued for later; afterwards its value
                    // is read at once, inside the lock.
                    if(owner.values == null){ owner.providers.add(owner0); return; }
                    owner.values.add(owner0.get());
                }
                return;
            }

            case  6: {
                PriorityThreadFactory owner = (PriorityThreadFactory) target;
                Runnable task = (Runnable) payload;
                // Priority and the optional StrictMode policy are set on the running thread itself
                // before the task runs, and stay in force after it.
                android.os.Process.setThreadPriority(owner.priority);
                StrictMode.ThreadPolicy policy = owner.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                task.run();
                return;
            }

            case  7: {
                Callable owner = (Callable) target;
                ListenerHolder owner1 = (ListenerHolder) payload;
                try {
                    arg = owner.call();
                    TaskFuture future = (TaskFuture) owner1.held;
                    // A null result is replaced by BaseFuture.NULL_VALUE, because a null value
                    // slot is what casValue expects for an unset future; only the first value set
                    // wins and triggers completion.
                    if(arg == null) arg = BaseFuture.NULL_VALUE;
                    if(BaseFuture.ATOMIC.casValue(future, null, arg) == true) BaseFuture.complete(future);
                } catch (Exception e) { owner1.fail(e); }
                return;
            }

            case 10: {
                PageCallback owner = (PageCallback) target;
                PageEntry entry = (PageEntry) payload;
                ViewerSession session = owner.host.session;
                String id = entry.id;
                ((PageController) session.controller).renderer.refresh();
                return;
            }

            case 11: {
                Runnable first = (Runnable) target;
                Runnable task = (Runnable) payload;
                // The optional first runnable always runs before the task, on the same thread.
                if (first != null) {
                    first.run();
                }
                task.run();
                return;
            }

            case 12: ((FlagStore) target).putFlag((String) payload, Boolean.FALSE); return;

            case 13: {
                boolean same = false;
                CrashCore owner = (CrashCore) target;
                String value = (String) payload;
                StateHolder state = owner.core.state;
                // The value is sanitized with a limit of 1024 before comparing, so two inputs that
                // sanitize to the same string count as equal.
                String sanitized = TextLimits.sanitize(1024, value);
                AtomicMarkableReference reference;
                reference = (AtomicMarkableReference) state.reference;
                synchronized (reference) {
                    String current = (String) ((AtomicMarkableReference) state.reference).getReference();
                    if (sanitized == null) {
                        if (current == null) {
                            same = true;
                        }
                    } else {
                        same = sanitized.equals(current);
                    }
                    // An unchanged value, including null replacing null, returns without a disk
                    // write; otherwise it is stored with mark true and a write is submitted after
                    // the lock is released.
                    if (same) {
                        return;
                    }
                    ((AtomicMarkableReference) state.reference).set(sanitized, true);
                }
                ((BackgroundWorkers) state.store).diskWrite.submit(new SwitchTask(5, state));
                return;
            }

            case 14: notifyExecuted(); return;

            case 15: {
                WorkSpec owner = (WorkSpec) target;
                Future future = (EffectJob) payload;
                // The given future is cancelled, with interruption, only if the spec's result
                // future is already cancelled.
                if (owner.resultFuture.value instanceof CancelledState) {
                    future.cancel(true);
                }
                return;
            }

            case 16: {
                WorkTimeLimiter owner = (WorkTimeLimiter) target;
                WorkToken token = (WorkToken) payload;
                owner.launcher.stopWork(token, 3);
                return;
            }

            case 17: {
                ReportSender owner = (ReportSender) target;
                CountDownLatch latch = (CountDownLatch) payload;
                try {
                    TransportHandle transport = owner.transport;
                    DeliveryPriority priority = DeliveryPriority.HIGHEST;
                    // Uploads through a copy of the transport context set to HIGHEST priority.
                    DeliveryContext context = ((DeliveryContext) transport.context).withPriority(priority);
                    DeliveryRuntime.getInstance().uploader.upload(context, 1);
                } catch (Exception e) {
                    // A failed upload still releases the latch.
                }
                latch.countDown();
                return;
            }

            case 18: {
                Iterable listeners = (List) target;
                StateTracker tracker = (StateTracker) payload;
                // currentState is read anew for each listener rather than once for all.
                for (StateListener listener : (Iterable<StateListener>) listeners) {
                    listener.onStateChanged(tracker.currentState);
                }
                return;
            }

            case 19: {
                String appName = (String) target;
                ResultSource result = (ResultSource) payload;
                HashMap settings = CorePlugin.appSettings;
                try {
                    // A failed lookup sets the exception; an IllegalStateException from delete()
                    // still ends in a null result.
                    AppInstance app = AppInstance.getInstance(appName);
                    try {
                        app.delete();
                    } catch (IllegalStateException e) {
                        // delete() failing with IllegalStateException is ignored.
                    }
                    result.setResult(null);
                } catch (Exception e) {
                    result.setException(e);
                }
                return;
            }

            case 20: {
                ForegroundTask owner = (ForegroundTask) target;
                SettableFuture future = (SettableFuture) payload;
                // A cancelled owner future cancels the given future; otherwise the given future
                // follows worker.start().
                if (!(owner.future.value instanceof CancelledState)) {
                    future.setFuture(owner.worker.start());
                } else {
                    future.cancel(true);
                }
                return;
            }

            case 21: FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate((Intent) target, (CountDownLatch) payload); return;

            case 22: BackAwareActivity._access$addObserverForBackInvoker((A_2) target, (BackDispatcher) payload); return;

            case 23: applyInnerFuture(); return;

            case 27: {
                RefHolder owner = (RefHolder) target;
                PageController controller = (PageController) payload;
                PageController active = ((PageRenderer) owner.value).activeController;
                // Deactivates the controller only if it is still the renderer's active one, so a
                // newer active controller is left alone.
                if (active == controller) {
                    active.setActive(false);
                }
                return;
            }

            default: {
                SequentialExecutor owner = (SequentialExecutor) target;
                Runnable task = (Runnable) payload;
                try {
                    task.run();
                } finally {
                    // The next task is scheduled even when this one throws.
                    owner.scheduleNext();
                }
                return;
            }
        }
    }
}
