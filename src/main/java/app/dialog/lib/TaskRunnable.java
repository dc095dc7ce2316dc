/*
 * Runs one job picked by kind, taking its inputs from target, argument and extra. One job finishes
 * a scheduled work item and notifies the scheduler's listeners. Two jobs answer a task source with
 * a map of the crash-collection flag, one of them after changing that flag. Other jobs end a view
 * transition, load the emoji font on a given executor, or dispatch an intent and then complete its
 * task source.
 */
package app.dialog.lib;

import common.PageCallback;
import K3.F_2;
import fonts.EmojiFontLoader;
import alert.AlertDialogHolder;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.f0_2;
import emoji.EmojiCompatCallback;
import emoji.FontLoader;
import emoji.FontLoaderState;
import emoji.FontRequestResult;
import app.reader.page.CallbackAdapter;
import callbacks.ForwardingConsumer;
import concurrent.ComputableFuture;
import crash.CrashReporter;
import helpers.FontRequestConfig;
import helpers.PathUtils2;
import app.platform2.IntentDispatcher;
import keys.WorkKey;
import loading.EmojiCallback;
import logging.Logger2;
import tasks.TaskSource;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import jp.welvimex.android.mars.core.e0_2;

/**
 * The kinds of app.dialog.TaskRunnable that copy WorkManager, firebase_crashlytics, androidx.fragment, emoji2 and FCM, i.e. library internals which nothing in the app creates and whose types no registry serves;
 * kept out of the build.
 */
final class TaskRunnable {
    public final void run() {
        switch (kind) {
            case 3: {
                S0.e_2 scheduler = (S0.e_2) this.target;
                Future computableFuture = (ComputableFuture) this.argument;
                S0.q_2 workSpec = (S0.q_2) this.extra;
                // Defaults to true, so an interrupted wait or a failed computation still reports
                // reschedule = true.
                boolean reschedule = true;
                try {
                    reschedule = ((Boolean) computableFuture.get()).booleanValue();
                } catch (InterruptedException ignored) {
                } catch (ExecutionException ignored) {
                }
                synchronized (scheduler.lock) {
                    WorkKey workKey = PathUtils2.keyOf(workSpec.id);
                    String workId = workKey.id;
                    // Removes the worker only when the one found under this id is this very
                    // workSpec (identity compare), so a different worker registered under the same
                    // id stays.
                    if (scheduler.findWorker(workId) == workSpec) {
                        scheduler.removeWorker(workId);
                    }
                    Logger2.getInstance().log(S0.e_2.TAG, S0.e_2.class.getSimpleName() + " " + workId + " executed; reschedule = " + reschedule);
                    ArrayList listeners = scheduler.listeners;
                    int size = listeners.size();
                    int index = 0;
                    // Listeners are called while the scheduler lock is still held, each with the
                    // key and the reschedule flag.
                    while (index < size) {
                        Object listener = listeners.get(index);
                        index++;
                        ((S0.c_2) listener).onWorkFinished(workKey, reschedule);
                    }
                }
                return;
            }
            case 4: {
                a4.c_2 crashlyticsCore = (a4.c_2) this.target;
                TaskSource taskSource = (TaskSource) this.argument;
                F2.g_2 firebaseApp = (F2.g_2) this.extra;
                try {
                    AbstractMap arrayMap = new F_2(0);
                    // A deleted app throws here, which is caught below and fails the task source.
                    firebaseApp.ensureNotDeleted();
                    // Only the "[DEFAULT]" app reports the collection flag; any other app
                    // completes with an empty map.
                    if (firebaseApp.name.equals("[DEFAULT]")) {
                        arrayMap.put("isCrashlyticsCollectionEnabled", a4.c_2.isCollectionEnabled(crashlyticsCore, F2.g_2.getDefault()));
                    }
                    taskSource.complete(arrayMap);
                    return;
                } catch (Exception e) {
                    taskSource.fail(e);
                    return;
                }
            }
            case 5: {
                a4.c_2 crashlyticsCore = (a4.c_2) this.target;
                Map map = (Map) this.argument;
                TaskSource taskSource = (TaskSource) this.extra;
                try {
                    Object enabled = map.get("enabled");
                    // A missing "enabled" entry throws NullPointerException and a non-Boolean one
                    // throws ClassCastException; both fail the task source instead of escaping.
                    Objects.requireNonNull(enabled);
                    CrashReporter.getInstance().setCollectionEnabled((Boolean) enabled);
                    AbstractMap arrayMap = new F_2(0);
                    // The flag is read back after the change, so the reply shows the value now in
                    // effect.
                    arrayMap.put("isCrashlyticsCollectionEnabled", a4.c_2.isCollectionEnabled(crashlyticsCore, F2.g_2.getDefault()));
                    taskSource.complete(arrayMap);
                    return;
                } catch (Exception e) {
                    taskSource.fail(e);
                    return;
                }
            }
            case 6: {
                ViewGroup viewGroup = (ViewGroup) this.target;
                View view = (View) this.argument;
                androidx.fragment.app.f_2 effect = (androidx.fragment.app.f_2) this.extra;
                viewGroup.endViewTransition(view);
                ((f0_2) effect.c.b).c(effect);
                return;
            }
            case 7: {
                FontRequestConfig fontRequestConfig = (FontRequestConfig) this.target;
                EmojiCallback emojiCallback = (EmojiCallback) this.argument;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    FontRequestResult result = EmojiFontLoader.resolve(fontRequestConfig.context);
                    // A device without a font provider throws here; the catch below turns that
                    // into onFailed.
                    if (result == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontLoaderState fontLoaderState = (FontLoaderState) (FontLoader) result.loader;
                    // The executor is set under the loader's lock before load is called, so
                    // loading starts with it already in place.
                    synchronized (fontLoaderState.lock) {
                        fontLoaderState.executor = threadPoolExecutor;
                    }
                    ((FontLoader) result.loader).load(new EmojiCompatCallback(emojiCallback, threadPoolExecutor));
                    return;
                } catch (Throwable throwable) {
                    // Any Throwable, including one from load, reaches the callback, and the
                    // executor is shut down so it takes no further tasks.
                    emojiCallback.onFailed(throwable);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }

            default: {
                IntentDispatcher intentDispatcher = (IntentDispatcher) this.target;
                Intent intent = (Intent) this.argument;
                TaskSource taskSource = (TaskSource) this.extra;
                try {
                    intentDispatcher.dispatch(intent);
                    return;
                } finally {
                    // Completes with null even when dispatch throws; the exception still
                    // propagates to the caller after this.
                    taskSource.complete(null);
                }
            }
        }
    }
}
