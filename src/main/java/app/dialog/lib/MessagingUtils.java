/*
 * Static helpers that share no fields and need no call order; each works only on its arguments.
 * The work-enqueue guard reads a database count and throws when a limit would be passed. The
 * proxy-retention setter sends a request over RPC and attaches listeners to the resulting task.
 * The fragment result helper binds a callback to a key and a lifecycle. The duration helper packs
 * an int amount into a long whose lowest bit tells which unit the rest is in.
 */
package app.dialog.lib;

import app.ipc.MessagingRpc;
import app.ipc.RequestTask;
import app.ipc.SelectionHandle;
import app.format.GeometryUtil;
import app.bookmarks.AppConfigUtils;
import app.gallery.AppHelper;
import app.work.WorkConfiguration;
import app.work.WorkSpecEntry;
import app.workchain.WorkChain;
import app.tasks.TaskResult;
import app.bridge.WorkSpecQueries;
import app.emoji.EmojiCallback;
import app.duration.DurationConstants;
import app.duration.DurationUnits;
import app.duration.TimeUnit2;
import app.paths.PathUtils2;
import app.errors.CloseFailures;
import app.platform2.ProxyListener;
import app.sql.SqlQuery;
import app.widget.EdgeEffectHelper;
import app.widget.EdgeEffectApi31;
import app.version.Version;
import app.strings.StringChecks;
import app.text.MessageJoiner;
import app.listeners.SuccessListener;
import app.checks.NullChecks;
import app.collections.ArrayCollection;
import app.collections.CollectionUtils;
import app.viewtree.ViewTreeOwner;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.J_2;
import androidx.fragment.app.N_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Lifecycle.State;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.impl.WorkDatabase;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The helpers of app.dialog.MessagingUtils that copy WorkManager, androidx.window, androidx.lifecycle, FCM,
 * kotlin.time and androidx.fragment internals, which nothing in the app calls and whose types no registry
 * serves; kept out of the build.
 */
final class MessagingUtils {
   /**
    * Sums the specs with content URI triggers in the chain, adds the stored count of such specs
    * whose state is not 2, 3 or 5, and throws IllegalArgumentException when the total exceeds
    * configuration.contentUriTriggerWorkersLimit. For example, a limit of 8, 6 already enqueued
    * and 3 in the chain gives 9 > 8 and throws, while 2 in the chain passes. A chain with no
    * triggered specs returns without querying.
    */
   public static final void checkContentUriWorkerLimit(WorkDatabase workDatabase, WorkConfiguration configuration, WorkChain continuation) {
      NullChecks.checkNotNullParameter(workDatabase, "workDatabase");
      NullChecks.checkNotNullParameter(configuration, "configuration");
      NullChecks.checkNotNullParameter(continuation, "continuation");
      int enqueueCount = 0;
      WorkChain[] chains = {continuation};
      // Used as a stack popped from its end; nothing is pushed inside the loop, so only the given
      // chain is examined.
      ArrayList pending = new ArrayList(new ArrayCollection(chains, true));
      while (!pending.isEmpty()) {
         if (pending.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
         }
         List entries = ((WorkChain) pending.remove(CollectionUtils.lastIndex(pending))).entries;
         int chainCount = 0;
         if (!entries.isEmpty()) {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
               // Counts only entries whose trigger list is non-empty; the ++chainCount < 0 test
               // throws if the int count wraps past Integer.MAX_VALUE.
               if (!((WorkSpecEntry) it.next()).workSpec.constraints.contentUriTriggers.isEmpty() && ++chainCount < 0) {
                  throw new ArithmeticException("Count overflow has happened.");
               }
            }
         }
         enqueueCount += chainCount;
      }
      // Nothing to enqueue means the limit cannot be passed, so the database is not touched.
      if (enqueueCount == 0) {
         return;
      }
      WorkSpecQueries workSpecQueries = workDatabase.t();
      workSpecQueries.getClass();
      SqlQuery query = SqlQuery.acquire(0, "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)");
      WorkDatabase database = workSpecQueries.database;
      database.b();
      Cursor cursor = database.m(query);
      try {
         // A cursor with no row counts as zero already enqueued.
         int alreadyEnqueued = cursor.moveToFirst() ? cursor.getInt(0) : 0;
         int limit = configuration.contentUriTriggerWorkersLimit;
         if (alreadyEnqueued + enqueueCount > limit) {
            throw new IllegalArgumentException(MessageJoiner.appendAndBuild(new StringBuilder("Too many workers with contentUriTriggers are enqueued:\ncontentUriTrigger workers limit: ").append(limit).append(";\nalready enqueued count: ").append(alreadyEnqueued).append(";\ncurrent enqueue operation count: "), enqueueCount, ".\nTo address this issue you can: \n1. enqueue less workers or batch some of workers with content uri triggers together;\n2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\nPlease beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed."));
         }
      } finally {
         // Runs even when the limit check throws, so the cursor is closed and the query released
         // on every path.
         cursor.close();
         query.release();
      }
   }

   /**
    * Accepts exactly three dot-separated numbers with an optional "-" suffix. "1.2.3-beta" gives
    * major 1, minor 2, patch 3 and description "beta"; "1.2.3" gives an empty description; "1.2",
    * "v1.2.3", null and blank strings give null. A number too large for an int makes
    * Integer.parseInt throw NumberFormatException.
    */
   public static Version parseVersion(String str) {
      if (str != null && !StringChecks.isBlank(str)) {
         Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(str);
         if (!matcher.matches()) {
            return null;
         }
         String majorGroup = matcher.group(1);
         if (majorGroup != null) {
            int major = Integer.parseInt(majorGroup);
            String minorGroup = matcher.group(2);
            if (minorGroup != null) {
               int minor = Integer.parseInt(minorGroup);
               String patchGroup = matcher.group(3);
               if (patchGroup != null) {
                  int patch = Integer.parseInt(patchGroup);
                  String descriptionGroup = matcher.group(4);
                  NullChecks.checkNotNullValue(descriptionGroup != null ? descriptionGroup : "", "description");
                  // Version's constructor takes major, description, minor, patch in that order,
                  // not the order of the groups.
                  return new Version(major, descriptionGroup != null ? descriptionGroup : "", minor, patch);
               }
            }
         }
      }
      return null;
   }

   /**
    * Stores owner as the view's tag under R.id.list_event, so getTag with that id reads it back; a
    * null view fails the parameter check.
    */
   public static final void setViewTag(View view, ViewTreeOwner owner) {
      NullChecks.checkNotNullParameter(view, "<this>");
      view.setTag(R.id.list_event, owner);
   }

   /**
    * Acts only on API 29 and above, and only when "proxy_retention" is not stored yet or differs
    * from enabled. Service version codes below 241100000 get a task already failed with
    * IOException("SERVICE_NOT_AVAILABLE"), but listeners are attached either way, so a
    * ProxyListener built with context and enabled always sees the outcome.
    */
   public static void setProxyRetention(Context context, AppHelper appHelper, boolean enabled) {
      TaskResult task;
      if (Build.VERSION.SDK_INT >= 29) {
         SharedPreferences messagingPreferences = getMessagingPreferences(context);
         if (!messagingPreferences.contains("proxy_retention") || messagingPreferences.getBoolean("proxy_retention", false) != enabled) {
            MessagingRpc rpc = (MessagingRpc) appHelper.rpc;
            if (rpc.versionProvider.getVersionCode() >= 241100000) {
               Bundle bundle = new Bundle();
               bundle.putBoolean("proxy_retention", enabled);
               SelectionHandle instance = SelectionHandle.getInstance(rpc.context);
               int requestId;
               // The id is read and incremented under the instance lock, so concurrent callers get
               // distinct request ids.
               synchronized (instance) {
                  requestId = instance.nextRequestId++;
               }
               task = instance.enqueue(new RequestTask(requestId, 4, bundle, 0));
            } else {
               task = EmojiCallback.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            }
            task.addListener(new SuccessListener(0), new ProxyListener(context, enabled));
         }
      }
   }

   /**
    * The callback is wrapped in a bridge that knows the manager and key before anything is
    * registered.
    */
   public static void setFragmentResultListener(String key, FragmentManager fragmentManager, LifecycleOwner lifecycleOwner, ResultCallback resultCallback) {
      ResultListenerBridge listener = new ResultListenerBridge(fragmentManager, key, resultCallback, 0);
      fragmentManager.getClass();
      Lifecycle lifecycle = lifecycleOwner.getLifecycle();
      // Nothing is registered for a lifecycle already DESTROYED, so the callback never fires for
      // it.
      if (((LifecycleRegistry) lifecycle).c != State.DESTROYED) {
         J_2 observer = new J_2(fragmentManager, key, listener, lifecycle);
         // put returns the entry already stored under this key, so a second registration for the
         // same key first acts on the old entry before the new observer is added.
         N_2 previous = (N_2) fragmentManager.m.put(key, new N_2(lifecycle, listener, observer));
         if (previous != null) {
            previous.a.b(previous.c);
         }
         if (FragmentManager.J(2)) {
            Log.v("FragmentManager", "Setting FragmentResultListener with key " + key + " lifecycleOwner " + lifecycle + " and listener " + listener);
         }
         // The observer is added to the lifecycle last, after the map entry exists.
         lifecycle.a(observer);
      }
   }

   /**
    * Packs amount and unit into one long: nanoseconds shifted left by one with the low bit 0, or,
    * when nanoseconds would not fit, milliseconds shifted left with the low bit 1. For example, 5
    * SECONDS gives 5,000,000,000 ns, stored as 10,000,000,000.
    */
   public static final long toDurationValue(int value, TimeUnit2 unit) {
      NullChecks.checkNotNullParameter(unit, "unit");
      // Units ordered at or before SECONDS need no range check: an int of seconds is at most about
      // 2.15e18 ns, below the 4.61e18 bound, so the shift cannot overflow.
      if (unit.compareTo(TimeUnit2.SECONDS) <= 0) {
         long nanos = PathUtils2.convert((long) value, unit, TimeUnit2.NANOSECONDS) << 1;
         int marker = DurationConstants.marker;
         int unitMarker = DurationUnits.marker;
         return nanos;
      }
      long longValue = (long) value;
      TimeUnit2 nanoseconds = TimeUnit2.NANOSECONDS;
      // The nanosecond bound expressed in the given unit. For DAYS it is about 53,375, so 60,000
      // days takes the millisecond branch: 5,184,000,000,000 ms, stored as 10,368,000,000,001.
      long maxInUnit = PathUtils2.convert(4611686018426999999L, nanoseconds, unit);
      if (-maxInUnit > longValue || longValue > maxInUnit) {
         // Out of nanosecond range: stored as clamped milliseconds with the low bit set
         TimeUnit2 milliseconds = TimeUnit2.MILLISECONDS;
         NullChecks.checkNotNullParameter(milliseconds, "targetUnit");
         // Clamping to ±4611686018427387903 leaves room for the left shift without overflow.
         long millis = (AppConfigUtils.clamp(milliseconds.timeUnit.convert(longValue, unit.timeUnit), -4611686018427387903L, 4611686018427387903L) << 1) + 1L;
         int marker = DurationConstants.marker;
         int unitMarker = DurationUnits.marker;
         return millis;
      }
      long nanos = PathUtils2.convert(longValue, unit, nanoseconds) << 1;
      int marker = DurationConstants.marker;
      int unitMarker = DurationUnits.marker;
      return nanos;
   }
}
