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
 * Each constructor gives the six fields different roles. The renderer constructor sets mode 0, the
 * SharedPreferences constructor sets mode 1, and the general constructor sets any mode. Each
 * method casts the fields for one layout only, so it must be called on an instance built for that
 * layout.
 */
public final class PdfRenderEngine implements ProviderFactory, RuntimeFactory {
    public final Object cache;
    public final Object output;
    public final int mode;
    public final Object source;
    public final Object delegate;
    public final Object scratch;

    /**
     * The argument order differs from the field order: obj goes to source, obj2 to output, obj3 to
     * scratch, obj4 to cache and obj5 to delegate.
     */
    public PdfRenderEngine(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int mode) {
        this.mode = mode;
        this.source = obj;
        this.output = obj2;
        this.scratch = obj3;
        this.cache = obj4;
        this.delegate = obj5;
    }

    /**
     * Renderer layout. source is a private lock object, output is a reusable buffer that starts at
     * 512 KiB and grows as needed, scratch is a 4096-byte read buffer, and cache is the document
     * loader taken from config.i, which may be null.
     */
    public PdfRenderEngine(AbstractPdfRenderer renderer, com.google.gson.internal.e_2 config) {
        this.mode = 0;
        this.delegate = renderer;
        this.source = new Object();
        this.output = new ByteArrayOutputStream(524288);
        this.scratch = new byte[4096];
        this.cache = (CachedLoader) config.i;
    }

    /**
     * Queue layout. cache holds the deque of items, source holds the preferences, output holds the
     * key and scratch holds the separator.
     */
    public PdfRenderEngine(SharedPreferences preferences, ScheduledThreadPoolExecutor executor) {
        this.mode = 1;
        this.cache = new ArrayDeque();
        this.source = preferences;
        this.output = "topic_operation_queue";
        this.scratch = ",";
        this.delegate = executor;
    }

    public static PdfRenderEngine create(SharedPreferences sharedPreferences, ScheduledThreadPoolExecutor scheduledExecutorService) {
        PdfRenderEngine queue = new PdfRenderEngine(sharedPreferences, scheduledExecutorService);
        // The deque stays locked while it is rebuilt, so no one sees it half-filled.
        synchronized (((ArrayDeque) queue.cache)) {
            ((ArrayDeque) queue.cache).clear();
            String string = ((SharedPreferences) queue.source).getString((String) queue.output, "");
            // A stored value without a separator is ignored, so a lone item "a" loads an empty
            // queue.
            if (!TextUtils.isEmpty(string) && string.contains((String) queue.scratch)) {
                // The -1 limit keeps trailing empty strings: "a,b," gives ["a","b",""]. The loop
                // below drops the empty entries.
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
     * Reads the whole stream that the renderer opens for this path into a fresh array. A null
     * stream becomes FileNotFoundException. The stream is closed on both success and failure. On
     * failure, an error from close is attached to the original error as suppressed.
     */
    public byte[] readBytes(String str) throws IOException {
        InputStream stream = ((AbstractPdfRenderer) this.delegate).openStream(str);
        byte[] byteArray;
        try {
            if (stream == null) {
                throw new FileNotFoundException();
            }
            // The output stream and buffer are shared, so reads are serialized.
            synchronized (this.source) {
                ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) this.output;
                byte[] buffer = (byte[]) this.scratch;
                // The buffer is reused between calls, so without this reset the previous file's
                // bytes would come before this one.
                byteArrayOutputStream.reset();
                // read on a zero-length array returns 0 rather than -1, so the loop below would
                // never end.
                if (buffer.length == 0) {
                    throw new IllegalArgumentException("buffer size is 0.");
                }
                while (true) {
                    int bytesRead = stream.read(buffer);
                    if (bytesRead == -1) {
                        byteArray = byteArrayOutputStream.toByteArray();
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw e;
        }
        stream.close();
        return byteArray;
    }

    /**
     * Holding the lock for this path means callers that get the same lock do not parse the same
     * document twice. A null cache means the document is parsed on every call.
     */
    public PdfDocument openDocument(String str) throws IOException {
        synchronized (KeyLocks.lockFor(str)) {
            CachedLoader<PdfDocument> documentCache = (CachedLoader<PdfDocument>) this.cache;
            PdfDocument document = null;
            if (documentCache != null) {
                Object entry = documentCache.entries.get(str);
                Class valueClass = documentCache.valueClass;
                // A missing entry, or an entry of another type, counts as a miss.
                if (valueClass.isInstance(entry)) {
                    document = (PdfDocument) valueClass.cast(entry);
                }
            }
            if (document == null) {
                document = new PdfDocument(new ByteArraySource(readBytes(str)));
                // The document is loaded before it is stored, so one that fails to load throws
                // here and is never cached.
                document.source.load();
                CachedLoader<PdfDocument> updatedCache = (CachedLoader<PdfDocument>) this.cache;
                if (updatedCache != null) {
                    updatedCache.valueClass.cast(updatedCache.entries.put(str, document));
                }
            }
            return document;
        }
    }

    /**
     * Maps failures to PdfException codes: 5001 for I/O, 5002 for a broken document or page, 5004
     * for a wrong password, and 1010 when no size is available.
     */
    public PixelSize pageSize(String str) throws PdfException {
        try {
            // Never thrown here; lets the checked exceptions below be caught.
            if (false) {
                throw (BrokenDocumentException) null;
            }
            if (false) {
                throw (BrokenPageException) null;
            }
            if (false) {
                throw (InvalidPasswordException) null;
            }
            PixelSize size = openDocument(str).getSize();
            if (size == null) {
                throw new PdfException(1010, str, null);
            }
            return size;
        } catch (IOException e) {
            throw new PdfException(5001, str, e);
        } catch (BrokenDocumentException e) {
            throw new PdfException(5002, str, e);
        } catch (InvalidPasswordException e) {
            throw new PdfException(5004, str, e);
        } catch (BrokenPageException e) {
            throw new PdfException(5002, str, e);
        }
    }

    /**
     * General layout. delegate is the RuntimeCore, source the ContextInfo, output the transport
     * name, cache the payload transformer and scratch the encoding. The payload is transformed on
     * the calling thread. Only the built event is handed to the scheduler's executor.
     */
    public void enqueueRender(TransportEvent event, ScheduleCallback callback) {
        RuntimeCore runtimeCore = (RuntimeCore) this.delegate;
        ContextInfo context = (ContextInfo) this.source;
        String str = (String) this.output;
        PayloadTransformer transformer = (PayloadTransformer) this.cache;
        if (transformer == null) {
            throw new NullPointerException("Null transformer");
        }
        PayloadEncoding encoding = (PayloadEncoding) this.scratch;
        EventScheduler scheduler = runtimeCore.scheduler;
        // The event's own priority replaces the one in the stored context.
        ContextInfo prioritizedContext = context.withPriority(event.priority);
        EventBuilder builder = new EventBuilder();
        builder.metadata = new HashMap();
        builder.eventMillis = runtimeCore.eventClock.getTime();
        builder.uptimeMillis = runtimeCore.uptimeClock.getTime();
        builder.transportName = str;
        builder.encodedPayload = new EncodedBytes(encoding, (byte[]) transformer.apply(event.payload));
        builder.code = null;
        ProductData productData = event.productData;
        // Without product data, productId keeps the builder's default.
        if (productData != null) {
            builder.productId = productData.productId;
        }
        BuiltEvent builtEvent = builder.build();
        ExecutorScheduler executorScheduler = (ExecutorScheduler) scheduler;
        executorScheduler.executor.execute(new MultiTask(executorScheduler, prioritizedContext, callback, builtEvent, 3));
    }

    @Override
    public Object get() {
        // Mode 3 builds a session publisher and mode 4 builds an executor scheduler. Every other
        // mode builds a remote settings source, in each case from the five general-constructor
        // fields.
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
                // In this mode scratch is a ProviderHolder, not a ValueProvider.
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
                // An existing LazyValue is passed through; any other provider is wrapped so it is
                // resolved lazily.
                LazyValue lazySettings = settingsProvider instanceof LazyValue ? (LazyValue) settingsProvider : new LazyProvider(settingsProvider);
                return new RemoteSettingsSource(backgroundContext, installations, appDetails, settingsFetcher, lazySettings);
            }
        }
    }
}
