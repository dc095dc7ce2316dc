/*
 * Plays several unrelated roles, chosen by the constructor that sets kind and fills the untyped
 * slots primary and secondary. Each method casts those slots to the types its role stored there,
 * so calling a method on an instance built for another role throws ClassCastException. Roles
 * include a messenger IPC client, accessors for a download task table, a permission method-channel
 * handler, a work-tag query and work stopper, platform channel handlers, child-bounds checks for a
 * layout manager, an action-mode callback wrapper, Crashlytics continuations and a motion-event
 * lookup. Static helpers parse platform JSON into overlay lists and UI styles, and map a task row
 * to a DownloadTask.
 */
package app.bridge;

import actionmode.ActionModeCallback;
import actionmode.ActionModeSession;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import app.bookmarks.AnnotationStore;
import app.bookmarks.AnnotationStoreByType;
import app.bookmarks.ExtDatabaseHelper;
import app.bookmarks.model.BookmarkData;
import app.dialog.MessagingUtils;
import app.dispatch.IntentQueryFlags;
import app.dispatch.SystemUiStyle;
import app.ipc.CompatMessenger;
import app.ipc.ListenerHolder;
import app.pager.FitMode;
import app.pager.PagerListener;
import app.pager.PagerView;
import app.pager.ScaleKey;
import app.platform2.DelayedAction;
import app.platform2.PlatformHolder;
import app.reader.page.BookViewAdapter;
import app.reader.page.PageOverlayView;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentSettings;
import app.work.Scheduler;
import app.work.WorkSpecId;
import app.work.utils.StopWorkTask;

import cache.SettingsCache;

import callbacks.ResultCallback;

import channels.CallChannel;
import channels.CallHandler;
import channels.CallResult;
import channels.ChannelCall;
import channels.EventEmitter;
import channels.EventStreamHandler;
import channels.JsonCallCodec;
import channels.ReplyCallback;
import channels.ReplyCodec;
import channels.StandardCallCodec;

import common.ContextChecks;
import common.ServiceConfig;

import compat.DrawListener;
import compat.ViewAnimations;
import compat.ViewAnimator;

import config.ExecutorConfig;

import constraintsolver.CommandType;

import crash.CrashController;
import crash.IoUtils;
import crash.ReportFileFilter;
import crash.SettingsCallable;

import delegate.ActionModeHost;
import delegate.ActivityDelegate;
import delegate.FadeListener;

import downloader.DownloadStatus;
import downloader.DownloadTask;

import encoding.HexDigits;

import engine.MessageBus;
import engine.ReplySender;

import graphics.EdgeInsets;

import inject.ContextHolder;
import inject.InstanceProvider;

import layout.BoundsCallback;
import layout.GlCanvas;

import manifest.Treatment;

import permissions.PermissionManager;

import permissionsupport.ActivityPermissions;

import persistence.FileStore;
import persistence.ReportPersistence;

import platform.ChannelResult;
import platform.SystemUiOverlay;

import remote.SettingsFetcher;

import settings.SettingsController;
import settings.SettingsData;
import settings.SettingsRequest;

import sql.SqlQuery;

import support.EmojiCallback;

import tasks.PendingResult;
import tasks.ResultContinuation;
import tasks.Task;
import tasks.TaskCompletionSource;

import transfer.DownloadJob;

import transport.ContextFactory;
import transport.FactoryConfig;

import ui.input.MotionEventRecord;

import util.DataCollectionState;
import util.GeometryUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The roles of the merged PluginHandler that copy library internals no app path creates
 * (Flutter embedding and plugins, Firebase Crashlytics and IID, WorkManager, RecyclerView and
 * AppCompat internals), split out of it unchanged. Out of the build (pom.xml excludes, README).
 */
public final class PluginHandlerLibraryRoles implements ResultContinuation, ReplyCallback, EventStreamHandler, CallHandler, ActionModeCallback, InstanceProvider {
    /**
     * Selects the role, but only then() branches on it; the other methods rely on which
     * constructor filled primary and secondary.
     */
    public final int kind;
    /**
     * First role slot, holding whatever object the chosen constructor stored, such as a messenger,
     * database helper, context, scheduler or channel.
     */
    public Object primary;
    /**
     * Second role slot; it stays null in roles that need only primary, and onListen replaces it
     * with the emitter.
     */
    public Object secondary;

    /**
     * Picks the messenger type from the binder's interface descriptor: a platform Messenger goes
     * to primary, the compat messenger to secondary, and the other slot is set to null. Any other
     * descriptor is logged and rejected with RemoteException, so a constructed instance holds
     * exactly one messenger.
     */
    public PluginHandlerLibraryRoles(IBinder binder) throws RemoteException {
        this.kind = 1;
        String str = binder.getInterfaceDescriptor();
        if (Objects.equals(str, "android.os.IMessenger")) {
            this.primary = new Messenger(binder);
            this.secondary = null;
        } else if (Objects.equals(str, "com.google.android.gms.iid.IMessengerCompat")) {
            this.secondary = new CompatMessenger(binder);
            this.primary = null;
        } else {
            Log.w("MessengerIpcClient", "Invalid interface descriptor: ".concat(String.valueOf(str)));
            throw new RemoteException();
        }
    }

    /**
     * secondary holds the column list that getTaskById requests from the task table; cursorToTask
     * looks each column up by name, so the order of this array is not relied on.
     */
    public PluginHandlerLibraryRoles(ExtDatabaseHelper extDatabaseHelper) {
        this.kind = 25;
        this.primary = extDatabaseHelper;
        this.secondary = new String[]{"_id", "task_id", "progress", "status", "url", "file_name", "saved_dir", "headers", "mime_type", "resumable", "open_file_from_notification", "show_notification", "time_created", "save_in_public_storage", "allow_cellular"};
    }

    /**
     * ExecutorConfig and ServiceConfig are accepted but not kept; onMethodCall reads only the
     * context and the permission manager.
     */
    public PluginHandlerLibraryRoles(Context context, ExecutorConfig executorConfig, PermissionManager permissionManager, ServiceConfig serviceConfig) {
        this.kind = 19;
        this.primary = context;
        this.secondary = permissionManager;
    }

    /**
     * primary holds the database that getTagsForWork queries; secondary holds a CurlController
     * built on the same database.
     */
    public PluginHandlerLibraryRoles(WorkDatabase_Impl database) {
        this.kind = 0;
        this.primary = database;
        this.secondary = new CurlController(database, 6);
        new QueryStatement(database, 20);
    }

    /**
     * Keeps what stopWork needs: the scheduler in primary and the executor in secondary.
     */
    public PluginHandlerLibraryRoles(Scheduler scheduler, WorkTaskExecutor taskExecutor) {
        this.kind = 10;
        this.primary = scheduler;
        this.secondary = taskExecutor;
    }

    /**
     * Attaches a ListenerHolder to the flutter/processtext channel with the standard codec; only
     * the package manager is kept, and secondary stays null.
     */
    public PluginHandlerLibraryRoles(MessageBus messageBus, PackageManager packageManager) {
        this.kind = 12;
        ListenerHolder listenerHolder = new ListenerHolder(19, this);
        this.primary = packageManager;
        new CallChannel(messageBus, "flutter/processtext", StandardCallCodec.INSTANCE, null).setHandler(listenerHolder);
    }

    /**
     * The GlCanvas starts with no flags; findViewInRange and canScrollToView set its bounds and
     * flags before every matches call, so no result carries over between calls.
     */
    public PluginHandlerLibraryRoles(BoundsCallback boundsCallback) {
        this.kind = 23;
        this.primary = boundsCallback;
        GlCanvas glCanvas = new GlCanvas();
        glCanvas.flags = 0;
        this.secondary = glCanvas;
    }

    /**
     * The flutter/platform channel uses the JSON codec; it is stored in primary before its handler
     * is attached.
     */
    public PluginHandlerLibraryRoles(MessageBus messageBus) {
        this.kind = 11;
        ListenerHolder listenerHolder = new ListenerHolder(18, this);
        CallChannel channel = new CallChannel(messageBus, "flutter/platform", JsonCallCodec.INSTANCE, null);
        this.primary = channel;
        channel.setHandler(listenerHolder);
    }

    /**
     * Maps each string of the array to the SystemUiOverlay whose encodedName equals it. A match on
     * the constant with ordinal 0 adds TOP_OVERLAYS, ordinal 1 adds BOTTOM_OVERLAYS, and a match
     * on any later constant adds nothing. A string with no match stops parsing with
     * NoSuchFieldException. An empty array gives an empty list, and duplicates are kept, so ["a",
     * "a"] adds the same overlay twice.
     */
    public static ArrayList parseSystemUiOverlays(PluginHandler pluginHandler, JSONArray jSONArray) throws NoSuchFieldException, JSONException {
        ArrayList arrayList = new ArrayList();
        int index = 0;
        outer:
        while (index < jSONArray.length()) {
            String value = jSONArray.getString(index);
            for (SystemUiOverlay overlay : SystemUiOverlay.values()) {
                if (overlay.encodedName.equals(value)) {
                    int ordinal = overlay.ordinal();
                    if (ordinal == 0) {
                        arrayList.add(SystemUiOverlay.TOP_OVERLAYS);
                    } else if (ordinal == 1) {
                        arrayList.add(SystemUiOverlay.BOTTOM_OVERLAYS);
                    }
                    // index advances only on a match, and continue outer restarts the search with
                    // the next string, so reaching the throw means no constant matched.
                    index++;
                    continue outer;
                }
            }
            throw new NoSuchFieldException(GeometryUtil.concat("No such SystemUiOverlay: ", value));
        }
        return arrayList;
    }

    /**
     * Keys that are absent or JSON null leave colors and contrast flags null and icon brightness
     * at 0. Present values are read as ints, booleans, or brightness names parsed by GeometryUtil.
     * For {"statusBarColor": 255}, statusBarColor becomes 255 and every other field takes its
     * default.
     */
    public static SystemUiStyle parseSystemUiStyle(PluginHandler pluginHandler, JSONObject jSONObject) throws JSONException {
        Integer statusBarColor;
        Integer navigationBarColor;
        Boolean statusBarContrastEnforced;
        int statusBarIconBrightness;
        int navigationBarIconBrightness = 0;
        if (jSONObject.isNull("statusBarColor")) {
            statusBarColor = null;
        } else {
            statusBarColor = Integer.valueOf(jSONObject.getInt("statusBarColor"));
        }
        if (jSONObject.isNull("statusBarIconBrightness")) {
            statusBarIconBrightness = 0;
        } else {
            statusBarIconBrightness = GeometryUtil.parseBrightness(jSONObject.getString("statusBarIconBrightness"));
        }
        if (jSONObject.isNull("systemStatusBarContrastEnforced")) {
            statusBarContrastEnforced = null;
        } else {
            statusBarContrastEnforced = Boolean.valueOf(jSONObject.getBoolean("systemStatusBarContrastEnforced"));
        }
        if (jSONObject.isNull("systemNavigationBarColor")) {
            navigationBarColor = null;
        } else {
            navigationBarColor = Integer.valueOf(jSONObject.getInt("systemNavigationBarColor"));
        }
        if (!jSONObject.isNull("systemNavigationBarIconBrightness")) {
            navigationBarIconBrightness = GeometryUtil.parseBrightness(jSONObject.getString("systemNavigationBarIconBrightness"));
        }
        Integer navigationBarDividerColor = !jSONObject.isNull("systemNavigationBarDividerColor") ? Integer.valueOf(jSONObject.getInt("systemNavigationBarDividerColor")) : null;
        Boolean navigationBarContrastEnforced = !jSONObject.isNull("systemNavigationBarContrastEnforced") ? Boolean.valueOf(jSONObject.getBoolean("systemNavigationBarContrastEnforced")) : null;
        return new SystemUiStyle(statusBarColor, statusBarIconBrightness, statusBarContrastEnforced, navigationBarColor, navigationBarIconBrightness, navigationBarDividerColor, navigationBarContrastEnforced);
    }

    /**
     * Reads one task row by column name, so the cursor must contain every column used or
     * getColumnIndexOrThrow throws IllegalArgumentException. status is an ordinal into
     * DownloadStatus, so a stored value outside its range throws ArrayIndexOutOfBoundsException.
     * Each flag is true only for exactly 1: a stored 0, 2 or any other value reads as false.
     */
    public static DownloadTask cursorToTask(Cursor cursor) {
        boolean resumable;
        boolean showNotification;
        boolean openFileFromNotification;
        boolean saveInPublicStorage;
        boolean allowCellular;
        int primaryId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
        int statusIndex = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        int progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        String fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
        String savedDir = cursor.getString(cursor.getColumnIndexOrThrow("saved_dir"));
        String headers = cursor.getString(cursor.getColumnIndexOrThrow("headers"));
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
        short resumableFlag = cursor.getShort(cursor.getColumnIndexOrThrow("resumable"));
        short showNotificationFlag = cursor.getShort(cursor.getColumnIndexOrThrow("show_notification"));
        short openFileFlag = cursor.getShort(cursor.getColumnIndexOrThrow("open_file_from_notification"));
        long timeCreated = cursor.getLong(cursor.getColumnIndexOrThrow("time_created"));
        short publicStorageFlag = cursor.getShort(cursor.getColumnIndexOrThrow("save_in_public_storage"));
        short cellularFlag = cursor.getShort(cursor.getColumnIndexOrThrow("allow_cellular"));
        DownloadStatus status = DownloadStatus.values()[statusIndex];
        if (resumableFlag == 1) {
            resumable = true;
        } else {
            resumable = false;
        }
        if (showNotificationFlag == 1) {
            showNotification = true;
        } else {
            showNotification = false;
        }
        if (openFileFlag == 1) {
            openFileFromNotification = true;
        } else {
            openFileFromNotification = false;
        }
        if (publicStorageFlag == 1) {
            saveInPublicStorage = true;
        } else {
            saveInPublicStorage = false;
        }
        if (cellularFlag == 1) {
            allowCellular = true;
        } else {
            allowCellular = false;
        }
        DownloadTask task = new DownloadTask();
        task.primaryId = primaryId;
        task.taskId = taskId;
        task.status = status;
        task.progress = progress;
        task.url = url;
        task.filename = fileName;
        task.savedDir = savedDir;
        task.headers = headers;
        task.mimeType = mimeType;
        task.resumable = resumable;
        task.showNotification = showNotification;
        task.openFileFromNotification = openFileFromNotification;
        task.timeCreated = timeCreated;
        task.saveInPublicStorage = saveInPublicStorage;
        task.allowCellular = allowCellular;
        return task;
    }

    /**
     * Only queues a StopWorkTask on the executor; the work stops when the executor runs it,
     * possibly after this method returns.
     */
    public void stopWork(WorkSpecId id, int reason) {
        ((WorkTaskExecutor) secondary).execute(new StopWorkTask((Scheduler) primary, id, false, reason));
    }

    /**
     * Sets the file name and MIME type of the row with this task id, storing a null MIME type as
     * "unknown". The transaction is marked successful only when update returns normally; an
     * exception is printed, the transaction is rolled back by endTransaction, and the caller sees
     * no error. An unknown task id updates zero rows without error.
     */
    public void updateFileInfo(String taskId, String fileName, String mimeType) {
        SQLiteDatabase db = ((ExtDatabaseHelper) primary).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_name", fileName);
        if (mimeType == null) {
            mimeType = "unknown";
        }
        contentValues.put("mime_type", mimeType);
        db.beginTransaction();
        try {
            db.update("task", contentValues, "task_id = ?", new String[]{taskId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Finds the row by the old taskId and moves it to newTaskId. It stores status as its enum
     * ordinal, clears resumable and resets time_created to the current time; failures are
     * swallowed as in updateFileInfo.
     */
    public void updateTaskState(String taskId, String newTaskId, DownloadStatus status, int progress) {
        SQLiteDatabase db = ((ExtDatabaseHelper) primary).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_id", newTaskId);
        contentValues.put("status", Integer.valueOf(status.ordinal()));
        contentValues.put("progress", Integer.valueOf(progress));
        contentValues.put("resumable", (Integer) 0);
        contentValues.put("time_created", Long.valueOf(System.currentTimeMillis()));
        db.beginTransaction();
        try {
            db.update("task", contentValues, "task_id = ?", new String[]{taskId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes only the status ordinal and progress; every other column of the row keeps its value.
     */
    public void updateStatusAndProgress(String taskId, DownloadStatus status, int progress) {
        SQLiteDatabase db = ((ExtDatabaseHelper) primary).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", Integer.valueOf(status.ordinal()));
        contentValues.put("progress", Integer.valueOf(progress));
        db.beginTransaction();
        try {
            db.update("task", contentValues, "task_id = ?", new String[]{taskId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the flag as 1 or 0, the encoding that cursorToTask reads back.
     */
    public void updateResumable(String taskId, boolean resumable) {
        SQLiteDatabase db = ((ExtDatabaseHelper) primary).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("resumable", Integer.valueOf(resumable ? 1 : 0));
        db.beginTransaction();
        try {
            db.update("task", contentValues, "task_id = ?", new String[]{taskId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // region ActionModeCallback delegate
    @Override
    public boolean onCreate(ActionModeSession session, Menu menu) {
        // Forwards to the wrapped callback in primary; secondary holds the ActivityDelegate whose
        // content root and mode state the other callbacks update.
        return ((ActionModeCallback) this.primary).onCreate(session, menu);
    }

    @Override
    public boolean onPrepare(ActionModeSession session, Menu menu) {
        WeakHashMap weakHashMap = ViewAnimations.registry;
        ViewGroup viewGroup = ((ActivityDelegate) this.secondary).contentRoot;
        // The content root is refreshed before the wrapped callback prepares the menu.
        DrawListener.refresh(viewGroup);
        return ((ActionModeCallback) this.primary).onPrepare(session, menu);
    }

    @Override
    public boolean onItemClicked(ActionModeSession session, MenuItem menuItem) {
        return ((ActionModeCallback) this.primary).onItemClicked(session, menuItem);
    }

    @Override
    public void onDestroy(ActionModeSession session) {
        ((ActionModeCallback) this.primary).onDestroy(session);
        // Once the wrapped callback has finished, the delegate's popup, fade and mode state are
        // wound down.
        ActivityDelegate activityDelegate = (ActivityDelegate) this.secondary;
        // The pending show-popup runnable is unposted only when a popup exists.
        if (activityDelegate.popup != null) {
            activityDelegate.window.getDecorView().removeCallbacks(activityDelegate.showPopup);
        }
        if (activityDelegate.modeView != null) {
            // A fade still running from an earlier call is cancelled, so only one animator changes
            // the mode view's alpha.
            ViewAnimator runningAnimator = activityDelegate.fadeAnimator;
            if (runningAnimator != null) {
                runningAnimator.cancel();
            }
            ViewAnimator fadeAnimator = ViewAnimations.animate(activityDelegate.modeView);
            fadeAnimator.fadeTo(0.0f);
            // The new fade is stored so a later call can cancel it, and its FadeListener receives
            // the animation events.
            activityDelegate.fadeAnimator = fadeAnimator;
            fadeAnimator.setListener(new FadeListener(2, this));
        }
        ((ActionModeHost) activityDelegate.callback).onSupportActionModeFinished(activityDelegate.currentMode);
        // currentMode is cleared only after being handed to the host above; clearing it first
        // would pass null.
        activityDelegate.currentMode = null;
        WeakHashMap weakHashMap = ViewAnimations.registry;
        ViewGroup viewGroup = activityDelegate.contentRoot;
        DrawListener.refresh(viewGroup);
        activityDelegate.refreshState();
    }

    @Override
    public void onListen(EventEmitter handler) {
        // Replays every queued event to the new emitter in queue order and then empties the queue.
        // The emitter is stored in secondary only after the replay.
        ArrayList pending = (ArrayList) this.primary;
        int size = pending.size();
        int i = 0;
        while (i < size) {
            Object next = pending.get(i);
            i++;
            handler.emit((Map) next);
        }
        pending.clear();
        this.secondary = handler;
    }

    @Override
    public Object get() {
        // Builds a new ContextFactory on each call from the held context and the config returned
        // by the provider in secondary.
        Context context = (Context) ((ContextHolder) this.primary).context;
        Object delegate = ((com.google.gson.internal.e_2) this.secondary).get();
        return new ContextFactory(context, (FactoryConfig) delegate);
    }

    /**
     * Encodes the message with the codec of the channel holder in secondary and sends the encoded
     * reply through the sender in primary.
     */
    @Override
    public void reply(Object message) {
        ((ReplySender) this.primary).send(((ReplyCodec) ((PlatformHolder) ((ChannelHandle) this.secondary).holder).codec).encode(message));
    }

    @Override
    public Task then(Object value) throws InterruptedException, ExecutionException, JSONException {
        // kind 8 handles the yes or no answer about sending cached crash reports; every other kind
        // fetches, caches and publishes settings.
        switch (this.kind) {
            case 8: {
                Boolean enabled = (Boolean) value;
                CrashController controller = (CrashController) this.secondary;
                Task task;
                // A false answer deletes the cached report files, marks unsent reports as handled
                // and ends with a task already completed with null.
                if (!enabled) {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
                    }
                    FileStore files = controller.fileStore;
                    ReportFileFilter filter = CrashController.REPORT_FILTER;
                    // In the root dir only files accepted by REPORT_FILTER are deleted; the
                    // sessions, reports and priority-reports dirs are emptied in full.
                    for (File file : (List<File>) FileStore.asList(((File) files.rootDir).listFiles(filter))) {
                        file.delete();
                    }
                    FileStore reportFiles = ((ReportPersistence) controller.reporting.persistence).fileStore;
                    ReportPersistence.deleteFiles(FileStore.asList(((File) reportFiles.sessionsDir).listFiles()));
                    ReportPersistence.deleteFiles(FileStore.asList(((File) reportFiles.reportsDir).listFiles()));
                    ReportPersistence.deleteFiles(FileStore.asList(((File) reportFiles.priorityReportsDir).listFiles()));
                    controller.unsentReportsHandled.complete(null);
                    task = EmojiCallback.forResult(null);
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
                    }
                    boolean booleanValue = enabled;
                    DataCollectionState dataCollection = controller.dataCollection;
                    if (!booleanValue) {
                        dataCollection.getClass();
                        throw new IllegalStateException("An invalid data collection token was used.");
                    }
                    ((TaskCompletionSource) dataCollection.tokenSource).complete(null);
                    // The data-collection token is completed first. Sending then continues as a
                    // step chained on primary's pending result and runs on the background worker's
                    // executor.
                    task = ((PendingResult) this.primary).onSuccessTask(controller.backgroundWorker.executor, new ListenerHolder(10, this));
                }
                return task;
            }
            default: {
                Void unused = (Void) value;
                SettingsController controller = (SettingsController) this.secondary;
                // Blocks the calling thread until the fetch submitted to the worker's executor
                // finishes; a failure there surfaces as ExecutionException. A null JSON result
                // changes nothing, and a completed task is still returned.
                JSONObject jSONObject = (JSONObject) ((SettingsFetcher) this.primary).worker.executorService.submit(new SettingsCallable(1, this)).get();
                FileWriter cachedFile = null;
                if (jSONObject != null) {
                    SettingsData settings = ((SettingsParser) controller.parser).parse(jSONObject);
                    SettingsCache cache = (SettingsCache) controller.cache;
                    long expiresAt = settings.expiresAtMillis;
                    cache.getClass();
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
                    }
                    try {
                        try {
                            // expires_at is added to the JSON before writing, so the cached file
                            // carries the expiry time. A failed write is only logged and does not
                            // stop the settings from being applied.
                            jSONObject.put("expires_at", expiresAt);
                            cachedFile = new FileWriter((File) cache.file);
                            cachedFile.write(jSONObject.toString());
                            cachedFile.flush();
                        } catch (Exception e) {
                            Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
                        }
                    } finally {
                        // closeOrLog runs on every path, including when the writer was never
                        // created because an earlier step failed.
                        IoUtils.closeOrLog(cachedFile, "Failed to close settings writer.");
                    }
                    SettingsController.logSettings(jSONObject, "Loaded settings: ");
                    // The request's instance id is saved in shared preferences, and apply writes
                    // it in the background.
                    String str = ((SettingsRequest) controller.request).instanceId;
                    SharedPreferences.Editor edit = ((Context) controller.context).getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
                    edit.putString("existing_instance_identifier", str);
                    edit.apply();
                    AtomicReference atomicReference = (AtomicReference) controller.settings;
                    // The new settings are published in the atomic reference before the task in
                    // settingsTask completes with them, so code resumed by that task sees the same
                    // settings.
                    atomicReference.set(settings);
                    AtomicReference taskReference = (AtomicReference) controller.settingsTask;
                    ((TaskCompletionSource) taskReference.get()).complete(settings);
                }
                return EmojiCallback.forResult(null);
            }
        }
    }

    /**
     * Walks children from startChildIndex toward endChildIndex, excluding the end, stepping by +1
     * or -1, and tests each child's bounds against the parent's with GlCanvas.matches. A child
     * matching mask1 is returned at once; otherwise the last child matching mask2 is returned
     * after the walk, or null. A zero mask skips its test, and equal indices return null without
     * looking at any child. With start 0 and end 3, children 0, 1 and 2 are checked; with start 3
     * and end 0, children 3, 2 and 1.
     */
    public View findViewInRange(int startChildIndex, int endChildIndex, int mask1, int mask2) {
        GlCanvas glCanvas = (GlCanvas) this.secondary;
        BoundsCallback currentManager = (BoundsCallback) this.primary;
        int parentStart = currentManager.getParentStart();
        int parentEnd = currentManager.getParentEnd();
        int step = endChildIndex > startChildIndex ? 1 : -1;
        View fallback = null;
        for (; startChildIndex != endChildIndex; startChildIndex += step) {
            View currentView = currentManager.getChildAt(startChildIndex);
            int childStart = currentManager.getChildStart(currentView);
            int childEnd = currentManager.getChildEnd(currentView);
            glCanvas.parentStart = parentStart;
            glCanvas.parentEnd = parentEnd;
            glCanvas.childStart = childStart;
            glCanvas.childEnd = childEnd;
            if (mask1 != 0) {
                glCanvas.flags = mask1;
                if (glCanvas.matches()) {
                    return currentView;
                }
            }
            if (mask2 != 0) {
                glCanvas.flags = mask2;
                if (glCanvas.matches()) {
                    // fallback is overwritten by each later match, so the match farthest along the
                    // walk wins.
                    fallback = currentView;
                }
            }
        }
        return fallback;
    }

    /**
     * Dispatches permission calls by method name, answering result once on every path that
     * returns, and answering notImplemented for unknown names. Numeric arguments are parsed from
     * their string form, so a non-numeric argument throws NumberFormatException.
     */
    @Override
    public void onMethodCall(ChannelCall call, CallResult result) {
        Context context = (Context) this.primary;
        PermissionManager permissionHandler = (PermissionManager) this.secondary;
        String name = call.method;
        Object arg = call.arguments;
        name.getClass();
        switch (name) {
            case "requestPermissions": {
                List requestedPermissions = (List) arg;
                ChannelResult channelResult = (ChannelResult) result;
                ResultCallback resultCallback = new ResultCallback(channelResult, 5);

                // Only one request may run at a time; a positive pendingCount means answers from
                // an earlier request are still outstanding.
                if (permissionHandler.pendingCount > 0) {
                    channelResult.error("PermissionHandler.PermissionManager",
                        "A request for permissions is already running, please wait for it to finish before doing another " +
                        "request (note that you can request multiple permissions at the same time).",
                        null);
                    return;
                }
                if (permissionHandler.activity == null) {
                    Log.d("permissions_handler", "Unable to detect current Activity.");
                    channelResult.error("PermissionHandler.PermissionManager",
                        "Unable to detect current Android Activity.",
                        null);
                } else {
                    // A new request resets the callback, the result map and the counter.
                    // pendingCount is then raised once for each manifest permission that will be
                    // asked of the system.
                    permissionHandler.callback = resultCallback;
                    permissionHandler.results = new HashMap();
                    permissionHandler.pendingCount = 0;
                    ArrayList manifestPermissions = new ArrayList();

                    for (Integer requestedPermission : (List<Integer>) requestedPermissions) {
                        int permissionStatus = permissionHandler.checkPermissionStatus(requestedPermission);
                        // A code already at status 1 is recorded directly. Putting only when the
                        // key is absent keeps the first status when the same code appears twice in
                        // the list.
                        if (permissionStatus == 1) {
                            if (!permissionHandler.results.containsKey(requestedPermission)) {
                                permissionHandler.results.put(requestedPermission, 1);
                            }
                        } else {
                            ArrayList permissionList = Treatment.permissionsFor(permissionHandler.activity, requestedPermission);
                            // When the code has no manifest permissions, its status is 0, except
                            // code 22 below API 30, which gets 2.
                            if (permissionList == null || permissionList.isEmpty()) {
                                if (!permissionHandler.results.containsKey(requestedPermission)) {
                                    permissionHandler.results.put(requestedPermission, 0);
                                    if (requestedPermission == 22 && Build.VERSION.SDK_INT < 30) {
                                        permissionHandler.results.put(requestedPermission, 2);
                                    } else {
                                        permissionHandler.results.put(requestedPermission, 0);
                                    }
                                }
                            } else {
                                int sdkInt = Build.VERSION.SDK_INT;
                                // These codes open a system settings screen, each with its own
                                // request code, instead of joining the runtime request; this
                                // method adds nothing to pendingCount for them.
                                if (requestedPermission == 16) {
                                    permissionHandler.launchSettings(209, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                                } else if (sdkInt >= 30 && requestedPermission == 22) {
                                    permissionHandler.launchSettings(210, "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                                } else if (requestedPermission == 23) {
                                    permissionHandler.launchSettings(211, "android.settings.action.MANAGE_OVERLAY_PERMISSION");
                                } else if (requestedPermission == 24) {
                                    permissionHandler.launchSettings(212, "android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                                } else if (requestedPermission == 27) {
                                    permissionHandler.launchSettings(213, "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                                } else if (sdkInt >= 31 && requestedPermission == 34) {
                                    permissionHandler.launchSettings(214, "android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                                } else if (requestedPermission == 37 || requestedPermission == 0) {
                                    if (permissionHandler.canRequestCalendar()) {
                                        manifestPermissions.add("android.permission.WRITE_CALENDAR");
                                        manifestPermissions.add("android.permission.READ_CALENDAR");
                                        permissionHandler.pendingCount += 2;
                                    } else {
                                        permissionHandler.results.put(requestedPermission, 0);
                                    }
                                } else {
                                    manifestPermissions.addAll(permissionList);
                                    permissionHandler.pendingCount = permissionHandler.pendingCount + permissionList.size();
                                }
                            }
                        }
                    }
                    // All collected permissions go to the system in one request with request code
                    // 24; an empty list sends no request.
                    if (manifestPermissions.size() > 0) {
                        String[] permissionStrings = (String[]) manifestPermissions.toArray(new String[0]);
                        ActivityPermissions.request(permissionHandler.activity, permissionStrings, 24);
                    }

                    ResultCallback pendingCallback = permissionHandler.callback;
                    // When nothing is pending, for example when every code was already granted or
                    // resolved to 0 or 2, the map is returned at once; otherwise this method sends
                    // no answer.
                    if (pendingCallback != null && permissionHandler.pendingCount == 0) {
                        HashMap statuses = permissionHandler.results;
                        pendingCallback.result.success(statuses);
                    }
                }
                break;
            }
            case "openAppSettings": {
                // A null context is answered with an error, and no activity is started.
                if (context == null) {
                    Log.d("permissions_handler", "Context cannot be null.");
                    ((ChannelResult) result).error(
                            "PermissionHandler.AppSettingsManager",
                            "Android context cannot be null.",
                            null);
                    return;
                }
                try {

                    // Opens this app's details page in system settings as a new task kept out of
                    // history and recents. true means only that startActivity did not throw; any
                    // exception answers false.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);

                    ((ChannelResult) result).success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    ((ChannelResult) result).success(Boolean.FALSE);
                    return;
                }
            }
            case "checkPermissionStatus": {
                Integer perm_Integer = Integer.parseInt(arg.toString());
                // Returns whatever checkPermissionStatus gives for the code, with no activity
                // required.
                Integer permStatus = permissionHandler.checkPermissionStatus(perm_Integer);
                ((ChannelResult) result).success(permStatus);
                break;
            }

            case "shouldShowRequestPermissionRationale": {
                Integer perm_Integer = Integer.parseInt(arg.toString());
                Activity activity = permissionHandler.activity;
                if (activity == null) {
                    Log.d("permissions_handler", "Unable to detect current Activity.");
                    ((ChannelResult) result)
                            .error(
                                    "PermissionHandler.PermissionManager",
                                    "Unable to detect current Android Activity.",
                                    null);
                    return;
                }

                // A null list and an empty list both answer false; otherwise only the first
                // manifest permission of the code decides the rationale answer.
                ArrayList permissionList = Treatment.permissionsFor(activity, perm_Integer);
                if (permissionList == null) {
                    Log.d(
                            "permissions_handler",
                            "No android specific permissions needed for: " + perm_Integer);
                    ((ChannelResult) result).success(false);
                    return;
                }

                if (permissionList.isEmpty()) {
                    Log.d(
                            "permissions_handler",
                            "No permissions found in manifest for: "
                                    + perm_Integer
                                    + " no need to show request rationale");
                    ((ChannelResult) result).success(false);
                    return;
                }

                String currentPermission = (String) permissionList.get(0);
                Boolean res = Boolean.valueOf(ActivityPermissions.shouldShowRationale(permissionHandler.activity, currentPermission));

                ((ChannelResult) result).success(res);
                break;
            }

            case "checkServiceStatus": {
                Integer service_Integer = Integer.parseInt(arg.toString());
                if (context == null) {
                    Log.d("permissions_handler", "Context cannot be null.");
                    ((ChannelResult) result)
                            .error(
                                    "PermissionHandler.ServiceManager",
                                    "Android context cannot be null.",
                                    null);
                    return;
                }
                Integer permServiceStatus;
                // Codes 3, 4 and 5 share the location check, 16 always answers 1, and any code
                // without a case answers 2.
                switch (service_Integer) {
                    case 3:
                    case 4:
                    case 5:
                        // From API 28, LocationManager.isLocationEnabled decides. Before that, the
                        // secure LOCATION_MODE setting is read, and a missing setting leaves 0,
                        // which equals LOCATION_MODE_OFF and gives 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            LocationManager locationManager =
                                    context.getSystemService(LocationManager.class);
                            boolean locationEnabled =
                                    locationManager != null && locationManager.isLocationEnabled();

                            permServiceStatus = locationEnabled ? 1 : 0;
                        } else {
                            int isEnable = 0;
                            try {
                                isEnable =
                                        Settings.Secure.getInt(
                                                context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                            }

                            permServiceStatus = isEnable != Settings.Secure.LOCATION_MODE_OFF ? 1 : 0;
                        }
                        ((ChannelResult) result).success(permServiceStatus);
                        break;
                    case 8:
                        // Phone service answers 2 without the telephony feature, without a phone
                        // type, or when no activity handles a call intent; otherwise it answers 1
                        // only when the SIM is ready, else 0.
                        PackageManager packageManager = context.getPackageManager();
                        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                            ((ChannelResult) result).success(2);
                            return;
                        }

                        TelephonyManager telephonyManager =
                                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager == null
                                || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                            ((ChannelResult) result).success(2);
                            return;
                        }

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + "123123"));

                        int supportableApp;
                        // From API 33 the query takes flags from IntentQueryFlags, while earlier
                        // releases pass 0; supportableApp is 1 when the query finds no activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            supportableApp =
                                    packageManager.queryIntentActivities(callIntent, IntentQueryFlags.create()).isEmpty()
                                            ? 1
                                            : 0;
                        } else {
                            supportableApp =
                                    packageManager.queryIntentActivities(callIntent, 0).isEmpty() ? 1 : 0;
                        }

                        if (supportableApp == 1) {
                            ((ChannelResult) result).success(2);
                            return;
                        }

                        permServiceStatus = telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY ? 0 : 1;

                        ((ChannelResult) result).success(permServiceStatus);
                        break;
                    case 16:
                        ((ChannelResult) result).success(1);
                        break;
                    case 21:
                        // Bluetooth answers 1 when the adapter is enabled and 0 otherwise.
                        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                        boolean bluetoothEnabled = bluetoothManager.getAdapter().isEnabled();

                        ((ChannelResult) result).success(bluetoothEnabled ? 1 : 0);
                        break;
                    default:
                        ((ChannelResult) result).success(2);
                }
                break;
            }
            default: {
                ((ChannelResult) result).notImplemented();
            }
        }
    }

    /**
     * Returns the distinct tags stored for one work spec id, keeping null tags as null entries. A
     * null id is bound as SQL NULL, and since "=" never matches NULL, the list is then empty.
     */
    public ArrayList getTagsForWork(String workSpecId) {
        WorkDatabase database = (WorkDatabase_Impl) this.primary;
        SqlQuery statement = SqlQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        if (workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workSpecId);
        }

        database.b();
        Cursor query = database.m(statement);
        try {
            // The list is sized to the row count before reading.
            ArrayList list = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                if (query.isNull(0)) {
                    list.add(null);
                } else {
                    list.add(query.getString(0));
                }
            }
            return list;
        } finally {
            // The cursor and the statement are released on every path, including a throw while
            // reading.
            query.close();
            statement.release();
        }
    }

    /**
     * Tests one view's start and end against the parent's bounds with the fixed flag set 24579. It
     * shares the GlCanvas with findViewInRange, so every field is rewritten before matches.
     */
    public boolean canScrollToView(View target) {
        GlCanvas glCanvas = (GlCanvas) this.secondary;
        BoundsCallback layoutManager = (BoundsCallback) this.primary;
        int currentParentX = layoutManager.getParentStart();
        int currentParentY = layoutManager.getParentEnd();
        int currentChildX = layoutManager.getChildStart(target);
        int currentChildY = layoutManager.getChildEnd(target);
        glCanvas.parentStart = currentParentX;
        glCanvas.parentEnd = currentParentY;
        glCanvas.childStart = currentChildX;
        glCanvas.childEnd = currentChildY;
        glCanvas.flags = 24579;
        return glCanvas.matches();
    }

    public DownloadTask getTaskById(String taskId) {
        SQLiteDatabase db = ((ExtDatabaseHelper) this.primary).getReadableDatabase();
        String[] args = {taskId};
        String[] columns = (String[]) this.secondary;
        // At most one row comes back, the one with the highest _id for this task id, so the loop
        // body runs at most once. The result is null when no row matches, and duplicate task ids
        // resolve to the highest _id.
        Cursor cursor = db.query("task", columns, "task_id = ?", args, null, null, "_id DESC", "1");
        DownloadTask task = null;
        while (cursor.moveToNext()) {
            task = cursorToTask(cursor);
        }
        cursor.close();
        return task;
    }

    /**
     * primary maps tracking ids to events, and secondary is a priority queue of those ids. While
     * the queue head is below the requested id, it is removed together with its event. Then the
     * requested id is taken off the head if present, and its event is removed and returned, or
     * null when none was stored. With heads coming out as 3, 5, 8 and id 5, ids 3 and 5 are
     * removed, 5's event is returned and 8 stays.
     */
    public MotionEvent pollMotionEvent(MotionEventRecord state) {
        long index =  state.trackingId;
        LongSparseArray pending = (LongSparseArray)this.primary;
        PriorityQueue timestamps = (PriorityQueue)this.secondary;
        while(!timestamps.isEmpty() && (long)((Long)timestamps.peek()) < index) {
            pending.remove((long) ((Long)timestamps.poll()));
        }

        if (!timestamps.isEmpty() && (long)((Long)timestamps.peek()) == index) {
            timestamps.poll();
        }

        MotionEvent event = (MotionEvent)pending.get(index);
        pending.remove(index);
        return event;
    }
}
