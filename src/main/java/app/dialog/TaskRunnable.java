package app.dialog;

import common.PageCallback;

import K3.F_2;

import tiles.ReaderSession;
import tiles.ReaderTask;
import tiles.RenderWorker;
import tiles.Size;

import fonts.EmojiFontLoader;

import alert.AlertDialogHolder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.f0_2;

import emoji.EmojiCompatCallback;
import emoji.FontLoader;
import emoji.FontLoaderState;
import emoji.FontRequestResult;

import com.talbeza.bookreader.BookPageView;

import app.reader.page.CallbackAdapter;
import app.reader.page.SpanMatcher;
import app.reader.page.LabeledValue;
import app.reader.page.PageLoadTask;
import app.reader.page.PageLoader;

import app.pager.PagerView;
import app.pager.PageModel;
import app.pager.WorkerPool;
import app.pager.SlotController;
import app.pager.PageLayout;
import app.pager.SizeSpec;
import app.pager.TileLoadCallback;
import app.pager.BitmapRenderTask;

import callbacks.ForwardingConsumer;
import changes.ChangeEntry;
import concurrent.ComputableFuture;
import crash.CrashReporter;
import helpers.FontRequestConfig;
import helpers.PathUtils2;
import app.platform2.IntentDispatcher;
import keys.WorkKey;
import loading.EmojiCallback;
import logging.Logger2;
import tasks.TaskSource;
import app.gallery.ImageDecodeWorker;
import app.gallery.ThumbnailRequest;
import constraintsolver.CommandType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import jp.welvimex.android.mars.core.e0_2;

import app.reader2.LayoutConfig;

/**
 * Runs one of several deferred actions, chosen by kind. Cases 0 to 8 each use their own meaning
 * for target, argument and extra, and the casts in each case rely on that. Any other kind,
 * including negative values, falls to the default intent-dispatch case.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public TaskRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MessageDialogFragment messageDialogFragment = (MessageDialogFragment) this.target;
                AlertDialogHolder dialog = (AlertDialogHolder) this.argument;
                EditText editText = (EditText) this.extra;

                // Acts only while the fragment still has a context and the dialog is still
                // showing. Otherwise the task does nothing.
                Context context = messageDialogFragment.i();
                if (context != null && dialog.isShowing()) {
                    android.support.v4.media.session.a_2.M(context, editText);
                    return;
                }
                return;
            }
            case 1: {
                ImageDecodeWorker imageDecodeWorker = (ImageDecodeWorker) this.target;
                ThumbnailRequest thumbnailRequest = (ThumbnailRequest) this.argument;
                PageCallback pageCallback = (PageCallback) this.extra;
                LayoutConfig layoutConfig = (LayoutConfig) imageDecodeWorker.cache;
                int position = thumbnailRequest.position;
                // Positions are zero-based and page numbers are one-based. Position 0 is page 1,
                // and the last valid position is totalPageCount - 1.
                int pageNumber = position + 1;
                BookPageView bookPageView = layoutConfig.owner.pageView;
                // Every early exit below still delivers null, so the caller's callback is always
                // answered.
                if (bookPageView == null || layoutConfig.released) {
                    pageCallback.accept(null);
                    return;
                }
                int width = layoutConfig.width;
                int height = layoutConfig.height;
                TileLoadCallback tileLoadCallback = new TileLoadCallback(layoutConfig, pageNumber, pageCallback);
                if (pageNumber <= 0 || pageNumber > bookPageView.getTotalPageCount() || width <= 0 || height <= 0) {
                    tileLoadCallback.accept(null);
                    return;
                }
                // The surface is preferred when present. The pager's worker pool is used only when
                // there is no surface.
                e0_2 surface = bookPageView.i0;
                if (surface != null) {
                    surface.g(position, width, height, new CallbackAdapter(tileLoadCallback));
                    return;
                }
                PagerView pagerView = bookPageView.k0;
                if (pagerView == null) {
                    tileLoadCallback.accept(null);
                    return;
                }
                ForwardingConsumer forwardingConsumer = new ForwardingConsumer(16, tileLoadCallback);
                PageModel pageModel = pagerView.model;
                if (pageModel == null || pageModel.isExcluded(position)) {
                    forwardingConsumer.accept(null);
                    return;
                }
                SizeSpec sizeSpec = pageModel.getSpec(position);
                // A page without a spec, or whose spec has no key, cannot be rendered and is
                // answered with null.
                String key = sizeSpec != null ? sizeSpec.entry.getKey() : null;
                if (key == null) {
                    forwardingConsumer.accept(null);
                    return;
                }
                WorkerPool workerPool = pagerView.workerPool;
                BitmapRenderTask renderTask = new BitmapRenderTask(pagerView.host, forwardingConsumer,
                        pageModel.renderContext.snapshot(), key, width, height);
                // The render task is only queued here; the result reaches the consumer later.
                workerPool.queue.add(renderTask);
                return;
            }
            case 2: {
                ReaderTask readerTask = (ReaderTask) this.target;
                String pageKey = (String) this.argument;
                Size size = (Size) this.extra;
                ReaderSession session = readerTask.session;
                // A cancelled task leaves the session, selection and redraw state untouched.
                if (!readerTask.cancelled) {
                    session.currentKey = pageKey;
                    session.currentSize = size;
                    PageModel pageModel = (PageModel) session.container.model;
                    // The key starts with the page index, followed by "_".
                    int pageIndex = Integer.parseInt(pageKey.substring(0, pageKey.indexOf("_")));
                    PagerView pagerView = pageModel.pagerView;
                    boolean animate = pagerView.isScrolling() || pagerView.flinging;
                    // Only the first layout holding the page is selected. The redraw and the
                    // updated flag follow even when no layout matched.
                    search:
                    for (PageLayout pageLayout : pageModel.layouts) {
                        for (SlotController slot : pageLayout.slots) {
                            if (slot.contains(pageIndex)) {
                                pageModel.select(pageLayout, animate);
                                pageLayout.refresh();
                                break search;
                            }
                        }
                    }
                    pagerView.requestRedraw();
                    session.updated = true;
                    return;
                }
                return;
            }
            case 3: {
                S0.e_2 scheduler = (S0.e_2) this.target;
                Future computableFuture = (ComputableFuture) this.argument;
                S0.q_2 workSpec = (S0.q_2) this.extra;
                // If the future is interrupted or fails, reschedule stays true.
                boolean reschedule = true;
                try {
                    reschedule = ((Boolean) computableFuture.get()).booleanValue();
                } catch (InterruptedException ignored) {
                } catch (ExecutionException ignored) {
                }
                synchronized (scheduler.lock) {
                    WorkKey workKey = PathUtils2.keyOf(workSpec.id);
                    String workId = workKey.id;
                    // The worker is removed only if the id still maps to this spec, so a newer
                    // spec under the same id is kept.
                    if (scheduler.findWorker(workId) == workSpec) {
                        scheduler.removeWorker(workId);
                    }
                    Logger2.getInstance().log(S0.e_2.TAG, S0.e_2.class.getSimpleName() + " " + workId + " executed; reschedule = " + reschedule);
                    ArrayList listeners = scheduler.listeners;
                    // The size is read once, so listeners appended during the loop are not called
                    // on this pass.
                    int size = listeners.size();
                    int index = 0;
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
                    // Any failure, including one from ensureNotDeleted, is routed to the task
                    // source instead of thrown.
                    AbstractMap arrayMap = new F_2(0);
                    firebaseApp.ensureNotDeleted();
                    // Only the app named "[DEFAULT]" gets the collection flag. Other apps complete
                    // with an empty map.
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
                    // A missing "enabled" entry, or one that is not a Boolean, throws and fails
                    // the task source.
                    Objects.requireNonNull(enabled);
                    CrashReporter.getInstance().setCollectionEnabled((Boolean) enabled);
                    AbstractMap arrayMap = new F_2(0);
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
                // The view transition is ended before the effect is reported complete.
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
                    if (result == null) {
                        // A null result goes through the same failure path as any other throwable.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontLoaderState fontLoaderState = (FontLoaderState) (FontLoader) result.loader;
                    // The executor is set under the loader's lock before load starts, so the load
                    // runs on it.
                    synchronized (fontLoaderState.lock) {
                        fontLoaderState.executor = threadPoolExecutor;
                    }
                    ((FontLoader) result.loader).load(new EmojiCompatCallback(emojiCallback, threadPoolExecutor));
                    return;
                } catch (Throwable throwable) {
                    emojiCallback.onFailed(throwable);
                    // On failure the executor is shut down here, after the callback has been told.
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
            case 8: {
                RenderWorker renderWorker = (RenderWorker) this.target;
                PageLoadTask pageLoadTask = (PageLoadTask) this.argument;
                String[] values = (String[]) this.extra;

                PageLoader pageLoader = (PageLoader) renderWorker.target;
                // The task leaves the queue whether or not it was cancelled. A cancelled task
                // delivers nothing.
                pageLoader.queue.tasks.remove(pageLoadTask);
                boolean cancelled = pageLoadTask.cancelled;
                LabeledValue[] requests = pageLoadTask.requests;
                if (!cancelled) {
                    // Statuses: 1 means the value matched, 2 means it did not, 3 means there is no
                    // value, and 4 means the label is pending. A pending label forces the value to
                    // null. requests must be at least as long as values.
                    ChangeEntry[] entries = new ChangeEntry[values.length];
                    for (int index = 0; index < values.length; index++) {
                        boolean pending = pageLoadTask.pending.contains(requests[index].label);
                        String value = pending ? null : values[index];
                        int status;
                        if (value != null) {
                            int commandIndex = pageLoadTask.index;
                            String requestValue = requests[index].value;
                            int commandType = CommandType.ordinalOf(commandIndex);
                            boolean matched;
                            if (commandType != 0) {
                                if (commandType != 1) {
                                    // An unknown command type throws out of run, and no entries
                                    // are delivered.
                                    throw new IllegalArgumentException();
                                }
                                matched = SpanMatcher.hasSpanFormatMarker(requestValue);
                            } else {
                                int unusedMarker = SpanMatcher.MATCH_NONE;
                                // The marker counts only if it appears after the first character.
                                // A match at index 0 gives status 2.
                                matched = requestValue.indexOf("#-dom-position-/") > 0;
                            }
                            status = matched ? 1 : 2;
                        } else {
                            status = pending ? 4 : 3;
                        }
                        entries[index] = new ChangeEntry(value, status);
                    }
                    pageLoadTask.listener.deliver(entries);
                    return;
                }
                return;
            }
            default: {
                IntentDispatcher intentDispatcher = (IntentDispatcher) this.target;
                Intent intent = (Intent) this.argument;
                TaskSource taskSource = (TaskSource) this.extra;
                try {
                    intentDispatcher.dispatch(intent);
                    return;
                } finally {
                    // The task source completes even when dispatch throws, and the exception still
                    // propagates.
                    taskSource.complete(null);
                }
            }
        }
    }
}
