// Kept out of the build (README): the roles of the merged app.epub.PdfRenderEngine that copy
// library internals no app path creates (Firebase Messaging's topic queue, DataTransport's
// TransportImpl.send, the Dagger factories of Firebase Sessions and DataTransport), split out of
// it unchanged.
package app.epub;

import tasks.MultiTask;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import jp.welvimex.android.pdfium.BrokenDocumentException;
import jp.welvimex.android.pdfium.BrokenPageException;
import jp.welvimex.android.pdfium.InvalidPasswordException;
import loader.ByteArraySource;
import loader.CachedLoader;
import loader.KeyLocks;
import errors.PdfException;
import geometry.PixelSize;
import pdf.PdfDocument;
import holder.ProviderHolder;
import runtime.BuiltEvent;
import runtime.ContextInfo;
import runtime.EncodedBytes;
import runtime.EventBuilder;
import runtime.RuntimeCore;
import sessions.AppDetails;
import sessions.EventLogger;
import sessions.SessionPublisher;
import transport.PayloadEncoding;
import transport.PayloadTransformer;
import transport.ProductData;
import transport.ScheduleCallback;
import transport.TransportEvent;
import scheduling.EventScheduler;
import scheduling.ExecutorScheduler;
import factory.InstanceFactory;
import factory.LazyProvider;
import factory.ProviderFactory;
import runtimeinject.RuntimeFactory;
import inject.ValueProvider;
import lazy.LazyValue;
import core.AppInstance;
import installations.InstallationsSource;
import settings.RemoteSettingsSource;
import settings.SettingsFetcher;
import settings.SettingsManager;
import dispatch.BackgroundContext;
import backend.BackendLookup;
import work.UploadScheduler;
import store.PersistedEventStore;
import sync.SyncGuard;

/**
 * The fields have no fixed meaning: which object each one holds, and so which casts succeed,
 * depends on the constructor used and on mode.
 */
final class PdfRenderEngineLibraryRoles implements ProviderFactory, RuntimeFactory {
    public final Object cache;
    public final Object output;
    public final int mode;
    public final Object source;
    public final Object delegate;
    public final Object scratch;

    /**
     * Stores the arguments in the order source, output, scratch, cache, delegate; mode comes last
     * and selects the branch taken in get.
     */
    public PdfRenderEngineLibraryRoles(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int mode) {
        this.mode = mode;
        this.source = obj;
        this.output = obj2;
        this.scratch = obj3;
        this.cache = obj4;
        this.delegate = obj5;
    }

    /**
     * Mode 1 layout: a deque of strings in cache, the preferences in source, the preference key in
     * output, the item separator in scratch and the executor in delegate.
     */
    public PdfRenderEngineLibraryRoles(SharedPreferences preferences, ScheduledThreadPoolExecutor executor) {
        this.mode = 1;
        this.cache = new ArrayDeque();
        this.source = preferences;
        this.output = "topic_operation_queue";
        this.scratch = ",";
        this.delegate = executor;
    }

    /**
     * Builds a queue and loads it from the preferences while holding the deque's own lock. A
     * missing key reads as an empty string and leaves the deque empty.
     */
    public static PdfRenderEngineLibraryRoles create(SharedPreferences sharedPreferences, ScheduledThreadPoolExecutor scheduledExecutorService) {
        PdfRenderEngineLibraryRoles queue = new PdfRenderEngineLibraryRoles(sharedPreferences, scheduledExecutorService);
        synchronized (((ArrayDeque) queue.cache)) {
            ((ArrayDeque) queue.cache).clear();
            String string = ((SharedPreferences) queue.source).getString((String) queue.output, "");
            // Only a stored string that contains the separator is split. The limit -1 keeps
            // trailing empty pieces, which the loop below drops, so 'a,b,' loads as a, then b.
            if (!TextUtils.isEmpty(string) && string.contains((String) queue.scratch)) {
                String[] split = string.split((String) queue.scratch, -1);
                if (split.length == 0) {
                    Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided");
                }
                for (String str : split) {
                    if (!TextUtils.isEmpty(str)) {
                        ((ArrayDeque) queue.cache).add(str);
                    }
                }
            }
        }
        return queue;
    }

    /**
     * Builds one event from a transport event and hands it to the scheduler's executor. It relies
     * on the fields holding the six-argument layout: the core in delegate, the context in source,
     * the transport name in output, the transformer in cache and the encoding in scratch. It does
     * not check mode.
     */
    public void enqueueRender(TransportEvent event, ScheduleCallback callback) {
        RuntimeCore runtimeCore = (RuntimeCore) this.delegate;
        ContextInfo context = (ContextInfo) this.source;
        String str = (String) this.output;
        PayloadTransformer transformer = (PayloadTransformer) this.cache;
        // A null transformer is rejected before any event is built.
        if (transformer == null) {
            throw new NullPointerException("Null transformer");
        }
        PayloadEncoding encoding = (PayloadEncoding) this.scratch;
        EventScheduler scheduler = runtimeCore.scheduler;
        // The context passed to the task carries the event's own priority.
        ContextInfo prioritizedContext = context.withPriority(event.priority);
        EventBuilder builder = new EventBuilder();
        builder.metadata = new HashMap();
        // The wall-clock and uptime readings both come from the core's clocks at build time.
        builder.eventMillis = runtimeCore.eventClock.getTime();
        builder.uptimeMillis = runtimeCore.uptimeClock.getTime();
        builder.transportName = str;
        // The payload goes through the transformer, whose result must be a byte array, and is
        // paired with the encoding from scratch.
        builder.encodedPayload = new EncodedBytes(encoding, (byte[]) transformer.apply(event.payload));
        builder.code = null;
        ProductData productData = event.productData;
        // Without product data, the builder's product id is left unset.
        if (productData != null) {
            builder.productId = productData.productId;
        }
        BuiltEvent builtEvent = builder.build();
        // The scheduler must be an ExecutorScheduler or this cast fails. The built event, the
        // prioritized context and the callback go together into one MultiTask on that scheduler's
        // executor.
        ExecutorScheduler executorScheduler = (ExecutorScheduler) scheduler;
        executorScheduler.executor.execute(new MultiTask(executorScheduler, prioritizedContext, callback, builtEvent, 3));
    }

    @Override
    public Object get() {
        // Every call builds a new object from fresh get calls on the stored providers. Modes 3 and
        // 4 have their own layouts, and every other mode takes the default branch.
        switch (this.mode) {
            case 3: {
                // Session event publisher
                AppInstance app = (AppInstance) ((InstanceFactory) this.source).instance;
                InstallationsSource installations = (InstallationsSource) ((ValueProvider) this.output).get();
                SettingsManager settingsManager = (SettingsManager) ((ValueProvider) this.scratch).get();
                EventLogger eventLogger = (EventLogger) ((ValueProvider) this.cache).get();
                BackgroundContext backgroundContext = (BackgroundContext) ((ValueProvider) this.delegate).get();
                return new SessionPublisher(app, installations, settingsManager, eventLogger, backgroundContext);
            }
            case 4: {
                // Executor-backed event scheduler
                Executor executor = (Executor) ((ValueProvider) this.source).get();
                BackendLookup backendLookup = (BackendLookup) ((ValueProvider) this.output).get();
                // In this mode the upload scheduler comes from a ProviderHolder rather than a
                // ValueProvider, so scratch must hold that type.
                UploadScheduler uploadScheduler = (UploadScheduler) ((ProviderHolder) this.scratch).get();
                PersistedEventStore eventStore = (PersistedEventStore) ((ValueProvider) this.cache).get();
                SyncGuard syncGuard = (SyncGuard) ((ValueProvider) this.delegate).get();
                return new ExecutorScheduler(executor, backendLookup, uploadScheduler, eventStore, syncGuard);
            }
            default: {
                // Remote settings source
                BackgroundContext backgroundContext = (BackgroundContext) ((ValueProvider) this.source).get();
                InstallationsSource installations = (InstallationsSource) ((ValueProvider) this.output).get();
                AppDetails appDetails = (AppDetails) ((ValueProvider) this.scratch).get();
                SettingsFetcher settingsFetcher = (SettingsFetcher) ((ValueProvider) this.cache).get();
                ValueProvider settingsProvider = (ValueProvider) this.delegate;
                // delegate is not resolved here. It is passed on as a LazyValue: reused if it
                // already is one, otherwise wrapped in a LazyProvider.
                LazyValue lazySettings = settingsProvider instanceof LazyValue ? (LazyValue) settingsProvider : new LazyProvider(settingsProvider);
                return new RemoteSettingsSource(backgroundContext, installations, appDetails, settingsFetcher, lazySettings);
            }
        }
    }
}
