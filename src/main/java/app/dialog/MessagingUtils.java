/*
 * Groups static helpers used around dialog and view code: index checks that throw with formatted
 * messages, bitmap scaling and sample-size math, edge-effect and layout-suppression shims that
 * branch on the SDK level, preferences and datastore file locations, and registration of a
 * fragment result listener. The methods are independent of each other except for the index checks,
 * which share badPositionIndex. The only mutable state is the suppressLayoutAvailable flag.
 */
package app.dialog;

import errors.Closer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import androidx.core.widget.EdgeEffectCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers shared by the dialog code: index checks, bitmap sizing, edge-effect and layout
 * shims, preferences and the dialog result listener.
 */
public abstract class MessagingUtils {

   /**
    * Cleared after the first NoSuchMethodError below SDK 29, so later calls on those versions stop
    * trying suppressLayout.
    */
   public static boolean suppressLayoutAvailable = true;

   /**
    * Accepts 0 <= fromIndex <= toIndex <= size. The range is checked before the order, so
    * fromIndex 3, toIndex 2 with size 5 gives IllegalArgumentException rather than
    * IndexOutOfBoundsException.
    */
   public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
      if (fromIndex >= 0 && toIndex <= size) {
         if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
         }
         return;
      }
      throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
   }

   /**
    * Null is ignored. An IOException from close goes to Closer.report instead of
    * propagating, but unchecked exceptions still escape.
    */
   public static void closeQuietly(Closeable closeable) {
      if (closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            Closer.report(e);
         }
      }
   }

   /**
    * Widens an int[] into a new long[] and returns a long[] as the same instance. Any other input,
    * including null, yields null.
    */
   public static long[] toLongArray(Serializable serializable) {
      if (serializable instanceof int[]) {
         int[] ints = (int[]) serializable;
         long[] longs = new long[ints.length];
         for (int i = 0; i < ints.length; i++) {
            longs[i] = (long) ints[i];
         }
         return longs;
      } else if (serializable instanceof long[]) {
         return (long[]) serializable;
      } else {
         return null;
      }
   }

   /**
    * Divides both sides by the larger ratio so the result fits maxWidth by maxHeight with the
    * aspect ratio kept, growing or shrinking as needed. For example, 400x200 into 100x100 gives a
    * ratio of 4 and a 100x50 rect. Sides that truncate to 0 become 1.
    */
   public static Rect scaledRect(int width, int height, int maxWidth, int maxHeight) {
      double widthValue = (double) width;
      double heightValue = (double) height;
      double max = Math.max(widthValue / ((double) maxWidth), heightValue / ((double) maxHeight));
      int scaledWidth = (int) (widthValue / max);
      int scaledHeight = (int) (heightValue / max);
      int right = scaledWidth == 0 ? scaledWidth + 1 : scaledWidth;
      if (scaledHeight == 0) {
         scaledHeight++;
      }
      return new Rect(0, 0, right, scaledHeight);
   }

   /**
    * For example, "foo" becomes "app.dialog.MessagingUtils_foo".
    */
   public static String classPrefixed(String str) {
      return MessagingUtils.class.getName() + "_" + str;
   }

   /**
    * Returns the largest power of two not above the smaller of the two size ratios, and never less
    * than 1. For example, 4000x3000 toward 1000x1000 gives ratios 4 and 3, so min is 3: 2 fits, 4
    * does not, and the result is 2.
    */
   public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
      float widthValue = (float) width;
      float heightValue = (float) height;
      float min = Math.min(widthValue / ((float) reqWidth), heightValue / ((float) reqHeight));
      float sampleSize = 1.0f;
      while (true) {
         float doubled = sampleSize * 2.0f;
         if (!(doubled <= min)) {
            return (int) sampleSize;
         }
         sampleSize = doubled;
      }
   }

   public static int sampleSizeOf(Rect rect, Rect target) {
      return calculateInSampleSize(rect.width(), rect.height(), target.width(), target.height());
   }

   /**
    * Before SDK 31 edge effects have no stretch distance, so 0 is reported.
    */
   public static float getPullDistance(EdgeEffect edgeEffect) {
      if (Build.VERSION.SDK_INT >= 31) {
         return EdgeEffectCompat.getDistance(edgeEffect);
      }
      return 0.0f;
   }

   /**
    * Prefers the application context so the preferences are not bound to a short-lived context.
    * Mode 0 is MODE_PRIVATE.
    */
   public static SharedPreferences getMessagingPreferences(Context context) {
      Context applicationContext = context.getApplicationContext();
      if (applicationContext != null) {
         context = applicationContext;
      }
      return context.getSharedPreferences("com.google.firebase.messaging", 0);
   }

   /**
    * From SDK 31 this returns the distance the stretch actually consumed. Older versions apply the
    * plain onPull and report the whole delta as consumed.
    */
   public static float onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
      if (Build.VERSION.SDK_INT >= 31) {
         return EdgeEffectCompat.onPullDistance(edgeEffect, deltaDistance, displacement);
      }
      edgeEffect.onPull(deltaDistance, displacement);
      return deltaDistance;
   }

   /**
    * Resolves datastore/<name>.preferences_pb under the app's files directory. A null name throws
    * from the Kotlin null check.
    */
   public static final File preferencesFile(Context context, String name) {
      Intrinsics.checkNotNullParameter(name, "name");
      String fileName = name.concat(".preferences_pb");
      Intrinsics.checkNotNullParameter(fileName, "fileName");
      return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
   }

   /**
    * Nothing is registered when the owner's lifecycle is DESTROYED.
    */
   public static void setFragmentResultListener(String key, FragmentManager fragmentManager, LifecycleOwner lifecycleOwner, ResultCallback resultCallback) {
      // The FragmentManager ties the bridge to lifecycleOwner and drops it when that owner is
      // destroyed.
      ResultListenerBridge listener = new ResultListenerBridge(fragmentManager, key, resultCallback, 0);
      fragmentManager.setFragmentResultListener(key, lifecycleOwner, listener);
   }

   /**
    * Compares bytes one by one. A null prefix, or one longer than bytes, gives false. An empty
    * prefix gives true.
    */
   public static boolean startsWithBytes(byte[] bytes, byte[] prefix) {
      if (prefix == null || bytes.length < prefix.length) {
         return false;
      }
      for (int i = 0; i < prefix.length; i++) {
         if (bytes[i] != prefix[i]) {
            return false;
         }
      }
      return true;
   }

   /**
    * suppressLayout is public from SDK 29. On older versions the call may be missing at runtime,
    * and the first NoSuchMethodError turns further attempts off.
    */
   public static void suppressLayout(ViewGroup viewGroup, boolean suppress) {
      if (Build.VERSION.SDK_INT >= 29) {
         viewGroup.suppressLayout(suppress);
      } else if (suppressLayoutAvailable) {
         try {
            viewGroup.suppressLayout(suppress);
         } catch (NoSuchMethodError unused) {
            suppressLayoutAvailable = false;
         }
      }
   }

   /**
    * Valid indexes run from 0 up to size minus 1. A negative index is reported before a negative
    * size, so index -1 with size -5 still gives IndexOutOfBoundsException, while index 2 with size
    * -1 gives IllegalArgumentException.
    */
   public static void checkElementIndex(int index, int size) {
      String message;
      if (index < 0 || index >= size) {
         if (index < 0) {
            message = String.format("%s (%s) must not be negative", "index", Integer.valueOf(index));
         } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
         } else {
            message = String.format("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size));
         }
         throw new IndexOutOfBoundsException(message);
      }
   }

   /**
    * Requires 0 <= start <= end <= size, and the message names the first bound that fails. For
    * example, start 2, end 1, size 5 gives "end index (1) must not be less than start index (2)".
    */
   public static void checkStartEndIndex(int start, int end, int size) {
      String message;
      if (start < 0 || end < start || end > size) {
         if (start < 0 || start > size) {
            message = badPositionIndex(start, size, "start index");
         } else if (end < 0 || end > size) {
            message = badPositionIndex(end, size, "end index");
         } else {
            message = String.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start));
         }
         throw new IndexOutOfBoundsException(message);
      }
   }

   /**
    * Builds the message for a position outside 0..size. A negative size throws
    * IllegalArgumentException instead of returning a message.
    */
   public static String badPositionIndex(int index, int size, String desc) {
      if (index < 0) {
         return String.format("%s (%s) must not be negative", desc, Integer.valueOf(index));
      } else if (size >= 0) {
         return String.format("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
      } else {
         throw new IllegalArgumentException("negative size: " + size);
      }
   }
}
