package app.dispatch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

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
import app.gallery.ImageViewHolder;
import app.gallery.ThumbnailRequest;
import app.gl.TextureUtils;
import app.inject.ProviderHandler;
import app.inject.ValueProvider;
import app.ipc.ListenerHolder;
import app.jobs.EffectJob;
import app.listeners.StateListener;
import app.logging.WorkerLog;
import app.overlay.OverlayEntry;
import app.overlay.OverlaySpec;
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
import app.state.StateHolder;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicMarkableReference;

import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

/**
 * One Runnable for many unrelated jobs: `kind` selects the branch in run(), and `target` and
 * `payload` are cast to whatever that branch expects, so a mismatched pair fails with
 * ClassCastException only when run.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target, payload;

    /**
     * This constructor always builds a kind 1 task, with the fragment as payload and the
     * transporter as target.
     */
    public DispatchTask(PromptDialogFragment registry, ThreadTransporter transporter) {
        kind = 1;
        payload = registry;
        target = transporter;
    }

    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    private final void notifyExecuted() {
        WorkProcessor processor = (WorkProcessor) target;
        WorkId id = (WorkId) payload;
        synchronized (processor.lock) {
            ArrayList listeners = processor.listeners;
            int size = listeners.size();
            int index = 0;
            // The size is read once before the loop, so listeners appended during a callback are
            // not called in this pass. Every callback runs while holding the processor lock.
            while (index < size) {
                Object listener = listeners.get(index);
                index++;
                ((ExecutedListener) listener).onExecuted(id, false);
            }
        }
    }

    private final void applyInnerFuture() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
        EffectJob inner = (EffectJob) payload;
        synchronized (worker.lock) {
            // While constraints are unmet, the outer future gets a retry result and the inner job
            // is not attached.
            if (worker.areConstraintsUnmet) {
                SettableFuture future = worker.future;
                String tag = WorkerLog.TAG;
                future.set(new RetryResult());
            } else {
                worker.future.setFuture(inner);
            }
        }
    }

    // -- Runnable -------------------------------------------------------

    @Override
    public final void run(){
        // Scratch slot reused by several branches for unrelated values.
        Object arg;
        switch(kind){
            case 0: {
                ThreadTransporter owner = (ThreadTransporter) target;
                DispatchRequest request = (DispatchRequest) payload;
                // The current request is recorded and `next` is run only after the runnable
                // returns normally. If it throws, neither happens.
                request.runnable.run();
                owner.current = request;
                owner.next.run();
                return;
            }

            case  1:{
                ThreadTransporter owner = (ThreadTransporter) target;
                PromptDialogFragment owner1 = (PromptDialogFragment) payload;
                synchronized(owner1){
                    // The copy is taken before this owner is added to `running`, so the loop below
                    // reschedules every other running transporter but not this one a second time.
                    // Iterating a copy also keeps the loop unaffected by changes schedule() makes
                    // to the live set.
                    arg = new HashSet((HashSet) owner1.running);
                    ((HashSet) owner1.waiting).remove(owner);
                    ((HashSet) owner1.running).add(owner);
                    DispatchRequest request = owner.current;
                    ListenerHolder guard;
                    // Keyed requests are forgotten unless their token is still active.
                    if (request == null || (guard = request.guard) == null || !((DispatchToken) guard.held).isActive()) {
                        // With no current request the key is null and the map is left untouched.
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
                resolver.prepare();
                ((ContentHost) resolver.host).loader.load(uri, callback);
                return;
            }

            case  3: ((BoldCheckBoxPlugin) target).onTypefaceLoaded((Typeface) payload); return;

            case  4: {
                DeferredProvider owner = (DeferredProvider) target;
                ValueProvider owner0 = (ValueProvider) payload;
                if(owner.delegate != DeferredProvider.EMPTY) throw new IllegalStateException("provide() can be called only once.");
                // The handler is detached and the delegate installed under the lock, but the
                // handler is called after the lock is released.
                synchronized(owner) { arg = owner.handler; owner.handler = null; owner.delegate = owner0; }
                ((ProviderHandler) arg).handle(owner0);
                return;
            }

            case  5: {
                LazyProviderSet owner = (LazyProviderSet) target;
                ValueProvider owner0 = (ValueProvider) payload;
                synchronized(owner) {
                    // Until values exist, providers are queued for later. Once values exist, each
                    // provider is resolved at once, inside the lock.
                    if(owner.values == null){ owner.providers.add(owner0); return; }
                    owner.values.add(owner0.get());
                }
                return;
            }

            case  6: {
                PriorityThreadFactory owner = (PriorityThreadFactory) target;
                Runnable task = (Runnable) payload;
                // Priority and policy apply to the calling thread and stay in force after the task
                // returns. A null policy leaves the thread's current policy unchanged.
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
                    // Null is the CAS's "not yet set" value, so a null result is stored as a
                    // sentinel. The CAS succeeds only if the future has no value yet, so a result
                    // arriving after completion or cancellation is dropped.
                    if(arg == null) arg = BaseFuture.NULL_VALUE;
                    if(BaseFuture.ATOMIC.casValue(future, null, arg) == true) BaseFuture.complete(future);
                } catch (Exception e) { owner1.fail(e); }
                return;
            }

            case  8: {
                ThumbnailRequest owner = (ThumbnailRequest) target;
                Bitmap bitmap = (Bitmap) payload;
                // A cancelled request never touches the view.
                if (!owner.cancelled) {
                    ImageViewHolder holder = owner.holder;
                    View rootView = holder.rootView;
                    ImageView imageView = holder.imageView;
                    // Skip if the view has since been bound to another request.
                    if (owner == (ThumbnailRequest) rootView.getTag()) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            // A null bitmap clears the image rather than leaving the previous one
                            // visible.
                            imageView.setImageResource(android.R.color.transparent);
                        }
                    }
                }
                return;
            }

            case  9: {
                PageLoader owner = (PageLoader) target;
                PageRequest request = (PageRequest) payload;
                // The loader is marked and paused before the request reaches the worker queue.
                owner.state = 2;
                owner.setPaused(true);
                ((LinkedBlockingQueue) owner.worker.queue).add(request);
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
                // `first` is optional. `task` always runs after it.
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
                // The value is limited to 1024 characters before comparison, so two inputs that
                // differ only beyond that limit count as equal.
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
                    // An unchanged value, including null to null, neither sets the mark nor
                    // schedules a disk write.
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
                // Only a cancelled outer result is forwarded. The inner job is then cancelled with
                // interruption.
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
                    // The upload is requested at the highest delivery priority.
                    DeliveryPriority priority = DeliveryPriority.HIGHEST;
                    DeliveryContext context = ((DeliveryContext) transport.context).withPriority(priority);
                    DeliveryRuntime.getInstance().uploader.upload(context, 1);
                } catch (Exception e) {
                    // A failed upload still releases the latch.
                }
                // The latch is released whether or not the upload succeeds, so a thread waiting on
                // it is never left blocked by a failure.
                latch.countDown();
                return;
            }

            case 18: {
                Iterable listeners = (List) target;
                StateTracker tracker = (StateTracker) payload;
                // `currentState` is read again for each listener, so it can differ between
                // listeners if it changes mid-loop.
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
                    AppInstance app = AppInstance.getInstance(appName);
                    try {
                        app.delete();
                    } catch (IllegalStateException e) {
                        // delete() failing with IllegalStateException is ignored.
                    }
                    // Success is reported even when delete() threw IllegalStateException. Any
                    // other exception, including one from getInstance, is reported as a failure.
                    result.setResult(null);
                } catch (Exception e) {
                    result.setException(e);
                }
                return;
            }

            case 20: {
                ForegroundTask owner = (ForegroundTask) target;
                SettableFuture future = (SettableFuture) payload;
                // The worker is started only if the outer future is not cancelled. Otherwise the
                // given future is cancelled instead.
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

            case 24: {
                StateHolder owner = (StateHolder) target;
                List pages = (List) payload;
                com.google.gson.internal.e_2 adapter = (com.google.gson.internal.e_2) owner.adapter;
                ConcurrentHashMap entries = (ConcurrentHashMap) owner.store;
                List removed = null;
                // Keys have the form "page:region", for example "3:2" for region 2 of page 3. A
                // key with no colon makes the page parse throw. The map's iterator tolerates the
                // removals made inside this loop.
                for (OverlayEntry entry : (Collection<OverlayEntry>) entries.values()) {
                    OverlaySpec spec = entry.spec;
                    String key = spec.key;
                    int pageIndex = Integer.parseInt(key.substring(0, key.indexOf(":")));
                    Iterator iterator = pages.iterator();
                    PageLayout page;
                    do {
                        if (!iterator.hasNext()) {
                            page = null;
                            break;
                        }
                        page = (PageLayout) iterator.next();
                    } while (pageIndex != page.pageIndex);
                    View view = entry.view;
                    // An entry whose page is no longer in `pages` is dropped, and its view is
                    // collected for removal.
                    if (page != null) {
                        if (view == null) {
                            continue;
                        }
                        RectF region = (RectF) page.regions.get(Integer.parseInt(key.substring(key.indexOf(":") + 1)));
                        // Repositioning is skipped when the region still matches the size stored
                        // in the spec.
                        if (region.width() == spec.width && region.height() == spec.height) {
                            continue;
                        }
                        StateHolder.positionView(view, region, page);
                    } else {
                        if (view != null) {
                            if (removed == null) {
                                removed = new ArrayList<>();
                            }
                            removed.add(view);
                        }
                        entries.remove(key);
                    }
                }
                if (removed != null && !removed.isEmpty()) {
                    owner.removeViews((View[]) removed.toArray(new View[0]));
                }
                List added = null;
                for (PageLayout page : (List<PageLayout>) pages) {
                    List regions = page.regions;
                    for (int index = 0; index < regions.size(); index++) {
                        String key = page.pageIndex + ":" + index;
                        OverlayEntry entry = (OverlayEntry) entries.get(key);
                        RectF region = (RectF) regions.get(index);
                        // Only regions with no entry, or an entry not yet attached, are considered
                        // for adding.
                        if (entry == null || !entry.attached) {
                            PageDimensions size = page.pageSize;
                            float pageWidth = size.width;
                            RectF visible = page.visibleArea;
                            // Visible bounds are percentages of the page size. For example, left
                            // 25 on an 800-wide page gives 200.
                            float left = visible.left * pageWidth / 100.0F;
                            float pageHeight = size.height;
                            float top = visible.top * pageHeight / 100.0F;
                            float right = visible.right * pageWidth / 100.0F;
                            float bottom = pageHeight * visible.bottom / 100.0F;
                            RectF visibleRect = new RectF(left, top, right, bottom);
                            // A partly visible region needs at least a tenth of its area on screen.
                            if (!visibleRect.contains(region)) {
                                // intersect() shrinks `visibleRect` to the overlap, so the width
                                // and height read below are those of the visible part. With a 100
                                // by 100 region (area 10000), at least 1000 must be visible.
                                if (!visibleRect.intersect(region)) {
                                    continue;
                                }
                                float regionWidth = region.width();
                                float regionArea = region.height() * regionWidth;
                                float visibleWidth = visibleRect.width();
                                if (!(regionArea * 0.1F <= visibleRect.height() * visibleWidth)) {
                                    continue;
                                }
                            }
                            if (entry == null) {
                                float regionWidth = region.width();
                                // The view size is the scaled region size truncated to int. For
                                // example, scale 1.5 and width 101 give 151.
                                int viewWidth = (int) (page.scale() * regionWidth);
                                float regionHeight = region.height();
                                int viewHeight = (int) (page.scale() * regionHeight);
                                OverlaySpec newSpec = new OverlaySpec(key, viewWidth, viewHeight);
                                entry = new OverlayEntry(newSpec);
                            }
                            OverlaySpec spec = entry.spec;
                            View view = adapter.a(spec);
                            // If no view is produced, the entry is not stored, so the region is
                            // tried again on the next pass.
                            if (view != null) {
                                if (added == null) {
                                    added = new ArrayList<>();
                                }
                                entry.view = view;
                                entry.attached = true;
                                added.add(view);
                                ((BookPageViewExt) owner.host).addView(view);
                                entries.put(spec.key, entry);
                                StateHolder.positionView(view, region, page);
                            }
                        }
                    }
                }
                if (added != null && !added.isEmpty()) {
                    // Views added in this pass are handed over in one batch after all pages are
                    // processed.
                    adapter.q((View[]) added.toArray(new View[0]));
                }
                return;
            }

            case 25: {
                PageRenderer owner = (PageRenderer) target;
                PendingTexture[] textures = (PendingTexture[]) payload;
                for (PendingTexture texture : textures) {
                    if (texture != null) {
                        int[] ids = (int[]) texture.textureIds;
                        // Texture name 0 means no texture exists yet, so only slots still at 0
                        // receive an upload. Null entries are skipped.
                        if (ids[0] == 0) {
                            TextureUtils.uploadBitmap(ids, 0, (Bitmap) texture.bitmap);
                        }
                    }
                }
                // The refresh happens once, after all uploads.
                owner.refresh();
                return;
            }

            case 26: {
                PageRenderer owner = (PageRenderer) target;
                Runnable task = (Runnable) payload;
                // Without a surface, the task is queued on `pendingTasks` instead of run.
                if (!((SurfaceRegistry) owner.surfaceState.registry).surfaces.isEmpty()) {
                    task.run();
                } else {
                    owner.pendingTasks.offer(task);
                }
                return;
            }

            case 27: {
                RefHolder owner = (RefHolder) target;
                PageController controller = (PageController) payload;
                PageController active = ((PageRenderer) owner.value).activeController;
                // Only a controller that is still the active one is deactivated. A newer active
                // controller is left alone.
                if (active == controller) {
                    active.setActive(false);
                }
                return;
            }

            case 28: {
                GuardedConsumer owner = (GuardedConsumer) target;
                Object value = payload;
                // Values that arrive after disposal are dropped.
                if (!owner.disposed) {
                    owner.consumer.accept(value);
                }
                return;
            }

            default: {
                // Every kind not listed above, including negative values, ends up here.
                SequentialExecutor owner = (SequentialExecutor) target;
                Runnable task = (Runnable) payload;
                try {
                    task.run();
                } finally {
                    // The next task is scheduled even if this one throws.
                    owner.scheduleNext();
                }
                return;
            }
        }
    }
}
