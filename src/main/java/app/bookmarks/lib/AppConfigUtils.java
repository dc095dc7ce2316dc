/*
 * Bridges callback-based tasks into suspending calls and reads app settings from manifest
 * metadata. await returns a finished task's outcome at once. Otherwise it parks the caller on a
 * SuspendedCall that a completion listener resumes, using the dispatcher-aware continuation that
 * wrapContinuation builds and caches. initNotificationDelegation works out the notification
 * delegation choice from metadata only while a preference flag is unset. readAppConfig gathers the
 * library name, assets dir, network policy, native library dir and plugin flag into one
 * FlutterAppConfig.
 */
package app.bookmarks.lib;

import tasks.TaskSource;
import tasks.Task;
import storage.ValueStore;
import updates.UpdateStep;
import functions.UnaryCallback;
import functions.CoroutineBlock;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import emoji.EmojiCallback;
import app.bridge.WorkState;
import checks.Preconditions;
import app.dialog.MessagingUtils;
import app.pager.TaskRunnable;
import engine.MetadataKey;
import embedding.FlutterAppConfig;
import async.Dispatcher;
import async.SuspendedCall;
import awaiting.AwaitStep;
import callbacks.CompletionListener;
import continuations.ContinuationBase;
import coroutine.Interceptor;
import coroutine.InterceptorKey;
import coroutine.Resumable;
import dispatch.DispatchedResumable;
import executors.CallbackExecutors;
import graphics.PathNode;
import paths.PathData;
import java.util.concurrent.CancellationException;

/**
 * The parts of app.bookmarks.AppConfigUtils that copy Google Play services Tasks, kotlinx-coroutines, Firebase Messaging and Flutter loader internals, which nothing in the app creates and whose types no
 * registry serves; kept out of the build.
 */
final class AppConfigUtils {
    /**
     * For an unfinished task the value returned is whatever getResult of the suspended call
     * reports at that moment. A finished task is checked in a fixed order: its exception first,
     * then cancellation, then its result.
     */
    public static final Object await(Task task, AwaitStep step) {
        Object result;
        if (!task.isComplete()) {
            SuspendedCall call = new SuspendedCall(1, wrapContinuation(step));
            call.prepare();
            task.addListener(CallbackExecutors.DEFAULT, new CompletionListener(13, call));
            result = call.getResult();
        } else {
            Exception exception = task.getException();
            if (exception != null) {
                throw rethrow(exception);
            }
            // A task with no exception can still be cancelled; testing the exception first lets a
            // failure take precedence over cancellation.
            if (task.canceled) {
                throw new CancellationException("Task " + task + " was cancelled normally.");
            }
            result = task.getResult();
        }
        return result;
    }

    /**
     * Runs block within context by wrapping it in an UpdateStep; whatever update returns for the
     * given completion is passed back unchanged.
     */
    public static final Object invokeWithContext(ValueStore context, CoroutineBlock block, ContinuationBase completion) {
        return context.update(new UpdateStep(block, null), completion);
    }

    public static void initNotificationDelegation(Context context) {
        boolean delegationEnabled;
        // The flag is read but not set in this method, so the work below repeats on each call
        // while the flag stays false.
        if (!MessagingUtils.getPreferences(context).getBoolean("proxy_notification_initialized", false)) {
            try {
                Context applicationContext = context.getApplicationContext();
                PackageManager packageManager = applicationContext.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                    // A missing package manager, application info, metadata bundle or key each
                    // default delegation to true, as does an unknown package; only an explicit
                    // metadata boolean can turn it off.
                    if (applicationInfo == null || applicationInfo.metaData == null || !applicationInfo.metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                        delegationEnabled = true;
                    } else {
                        delegationEnabled = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
                    }
                } else {
                    delegationEnabled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                delegationEnabled = true;
            }
            // From API 29 the choice goes to a TaskRunnable together with a fresh TaskSource;
            // earlier releases skip it and only report completion.
            if (Build.VERSION.SDK_INT >= 29) {
                TaskSource taskSource = new TaskSource();
                new TaskRunnable(context, delegationEnabled, taskSource).run();
                return;
            }
            EmojiCallback.completed(null);
        }
    }

    /**
     * Returns the continuation that resumes through the dispatcher found under InterceptorKey in
     * the context. It is built on the first call and stored in intercepted, so later calls return
     * the same object. Without an interceptor the base becomes its own intercepted value, and a
     * continuation that is not a ContinuationBase comes back unchanged.
     */
    public static Resumable wrapContinuation(Resumable continuation) {
        Resumable wrapped;
        ContinuationBase base;
        Preconditions.checkNotNull(continuation, "<this>");
        if (continuation instanceof ContinuationBase) {
            base = (ContinuationBase) continuation;
        } else {
            base = null;
        }
        if (base != null) {
            continuation = base.intercepted;
            if (continuation == null) {
                Interceptor interceptor = (Interceptor) base.getContext().get(InterceptorKey.KEY);
                if (interceptor != null) {
                    Dispatcher dispatcher = (Dispatcher) interceptor;
                    wrapped = new DispatchedResumable(dispatcher, base);
                } else {
                    wrapped = base;
                }
                base.intercepted = wrapped;
                return wrapped;
            }
        }
        return continuation;
    }

    public static FlutterAppConfig readAppConfig(Context context) {
        boolean registerPlugins;
        String libraryName;
        ApplicationInfo applicationInfo;
        try {
            // The app's own package not being found is rethrown as an unchecked RuntimeException.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        Bundle bundle = applicationInfo.metaData;
        if (bundle == null) {
            libraryName = null;
        } else {
            // Each string setting is read from its primary key and, if absent, from its fallback
            // key; with no metadata bundle it stays null.
            libraryName = bundle.getString(MetadataKey.AOT_LIBRARY.key, null);
            if (libraryName == null) {
                libraryName = bundle.getString(MetadataKey.AOT_LIBRARY_FALLBACK.key);
            }
        }
        // These values are read but not used.
        if (applicationInfo.metaData != null) {
            applicationInfo.metaData.getString(MetadataKey.VM_SNAPSHOT.key, null);
        }
        if (applicationInfo.metaData != null) {
            applicationInfo.metaData.getString(MetadataKey.ISOLATE_SNAPSHOT.key, null);
        }
        String assetsDir;
        Bundle assetsBundle = applicationInfo.metaData;
        if (assetsBundle == null) {
            assetsDir = null;
        } else {
            assetsDir = assetsBundle.getString(MetadataKey.ASSETS_DIR.key, null);
            if (assetsDir == null) {
                assetsDir = assetsBundle.getString(MetadataKey.ASSETS_DIR_FALLBACK.key);
            }
        }
        String networkPolicy = null;
        Bundle policyBundle = applicationInfo.metaData;
        if (policyBundle != null) {
                // A resource id of 0 or below means no policy. Otherwise every domain-config start
                // tag is parsed into domains, and the JSON text of that array becomes the policy.
                // In XmlPullParser, event type 1 is END_DOCUMENT and 2 is START_TAG.
                int policyResourceId = policyBundle.getInt("io.flutter.network-policy", 0);
                if (policyResourceId > 0) {
                    XmlResourceParser xml = null;
                    try {
                        JSONArray domains = new JSONArray();
                        xml = context.getResources().getXml(policyResourceId);
                        // next is called once before the loop to step past the start of the
                        // document.
                        xml.next();
                        int eventType = xml.getEventType();
                        while (eventType != 1) {
                            if (eventType == 2 && xml.getName().equals("domain-config")) {
                                parseDomainConfig(xml, domains, false);
                            }
                            eventType = xml.next();
                        }
                        networkPolicy = domains.toString();
                    } catch (IOException | XmlPullParserException ignored) {
                        // An unreadable policy leaves the network policy unset.
                    } finally {
                        // The parser is closed whether parsing finished or an exception was
                        // swallowed.
                        if (xml != null) {
                            xml.close();
                        }
                    }
            }
        }
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        Bundle pluginBundle = applicationInfo.metaData;
        if (pluginBundle != null) {
            // Plugins are registered automatically unless metadata sets this flag to false.
            registerPlugins = pluginBundle.getBoolean("io.flutter.automatically-register-plugins", true);
        } else {
            registerPlugins = true;
        }
        return new FlutterAppConfig(libraryName, assetsDir, registerPlugins, networkPolicy, nativeLibraryDir);
    }

    public abstract AppConfigUtils withOptions(String name, UnaryCallback callback);
}
