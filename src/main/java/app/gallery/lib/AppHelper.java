/*
 * Holds six untyped slots whose contents depend on the constructor that filled them, plus static
 * helpers that tint drawables and build layered progress bitmaps. The no-argument constructor
 * fills the slots with int arrays that getTintList searches through contains. The five-argument
 * constructor stores the objects that fillRequestExtras reads to fill a request Bundle.
 * sendRequest always calls fillRequestExtras first and then routes the bundle through the stored
 * rpc object. Each method casts the slots to the types it needs, so calling it on an instance
 * built by a different constructor throws ClassCastException.
 */
package app.gallery.lib;

import app.bridge.ClickCallbacks;
import tiles.GmsPackageInfo;
import renderer.RenderSurfaceView;
import constraintsolver.CommandType;
import setup.ExecutorConfig;
import U3.r_2;
import p.Q0;
import p.g1_2;
import p.s_2;
import p0.D_2;
import p0.V_2;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import androidx.lifecycle.o_2;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

/**
 * The roles of app.gallery.AppHelper that copy AppCompat tinting, FCM requests and a Flutter activity binding, i.e. library internals which nothing in the app creates and whose types no registry serves;
 * kept out of the build.
 */
final class AppHelper {
    /**
     * getTintList works only after the no-argument constructor, fillRequestExtras and sendRequest
     * only after the five-argument one, and a() only after the Activity one.
     */
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;

    /**
     * Only second, fifth and sixth are read, by getTintList through contains; no method shown
     * reads first, third or fourth.
     */
    public AppHelper() {
        this.first = new int[]{2131230836, 2131230834, 2131230760};
        this.second = new int[]{2131230784, 2131230819, 2131230791, 2131230786, 2131230787, 2131230790, 2131230789};
        this.third = new int[]{2131230833, 2131230835, 2131230777, 2131230829, 2131230830, 2131230831, 2131230832};
        this.fourth = new int[]{2131230809, 2131230775, 2131230808};
        this.fifth = new int[]{2131230827, 2131230837};
        this.sixth = new int[]{2131230763, 2131230769, 2131230764, 2131230770};
    }

    /**
     * firebaseApp.a() runs before its field a is read, the same call that precedes every
     * firebaseApp field read in fillRequestExtras; rpc wraps the application context and is what
     * sendRequest routes requests through.
     */
    public AppHelper(F2.g_2 firebaseApp, GmsPackageInfo gmsPackageInfo, i3.b_2 provider, i3.b_2 provider2, j3.d_2 installationsSource) {
        int serviceFlag = C1.b_2.h;
        firebaseApp.a();
        Context applicationContext = firebaseApp.a;
        C1.b_2 rpc = new C1.b_2(applicationContext);
        this.first = firebaseApp;
        this.second = gmsPackageInfo;
        this.third = rpc;
        this.fourth = provider;
        this.fifth = provider2;
        this.sixth = installationsSource;
    }

    /**
     * Slots second through sixth each get their own HashSet; a() adds callbacks to third.
     */
    public AppHelper(Activity activity, o_2 lifecycle) {
        this.second = new HashSet();
        this.third = new HashSet();
        this.fourth = new HashSet();
        this.fifth = new HashSet();
        new HashSet();
        this.sixth = new HashSet();

        this.first = activity;
        new HiddenLifecycleReference(lifecycle);
    }

    /**
     * Linear scan that returns on the first match; an empty array yields false, e.g. contains({5,
     * 7}, 7) is true at the second element.
     */
    public static boolean contains(int[] values, int target) {
        for (int value : values) {
            if (value == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds four state and colour pairs: entries 1 and 2 both blend highlight over color through
     * I.a_2.b, entry 0 takes the value of g1_2.b, and the last gets color unchanged;
     * ColorStateList uses the first state that matches, so this order decides which colour wins.
     */
    public static ColorStateList createButtonColorStateList(Context context, int color) {
        int[] colors = new int[4];
        int highlight = g1_2.c(context, 2130968816);
        colors[0] = g1_2.b(context, 2130968813);
        int[][] states = new int[4][];
        states[0] = g1_2.b;
        states[1] = g1_2.d;
        states[2] = g1_2.c;
        states[3] = g1_2.f;
        colors[1] = I.a_2.b(highlight, color);
        colors[2] = I.a_2.b(highlight, color);
        colors[3] = color;
        return new ColorStateList(states, colors);
    }

    /**
     * Turns both drawables into square bitmaps of the pixel size of dimenId: a BitmapDrawable
     * already that size is reused, and any other drawable is drawn onto a new ARGB_8888 canvas,
     * e.g. with a 48 px dimension a 48x48 bitmap is reused while a 24x24 one is redrawn at 48x48.
     */
    public static LayerDrawable scaleBitmap(Q0 drawableProvider, Context context, int dimenId) {
        Drawable drawable;
        BitmapDrawable bitmapDrawable;
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(dimenId);
        Drawable trackDrawable = drawableProvider.c(context, 2131230823);
        Drawable secondaryDrawable = drawableProvider.c(context, 2131230824);
        if ((trackDrawable instanceof BitmapDrawable) && trackDrawable.getIntrinsicWidth() == dimensionPixelSize && trackDrawable.getIntrinsicHeight() == dimensionPixelSize) {
            BitmapDrawable trackBitmapDrawable = (BitmapDrawable) trackDrawable;
            // The progress layer gets its own BitmapDrawable over the same bitmap, so the repeat
            // tile mode set below does not change the background layer's drawable.
            drawable = new BitmapDrawable(trackBitmapDrawable.getBitmap());
            bitmapDrawable = trackBitmapDrawable;
        } else {
            Bitmap createBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            trackDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            trackDrawable.draw(canvas);
            BitmapDrawable drawnBitmapDrawable = new BitmapDrawable(createBitmap);
            drawable = new BitmapDrawable(createBitmap);
            bitmapDrawable = drawnBitmapDrawable;
        }
        ((BitmapDrawable) drawable).setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryBitmapDrawable;
        if ((secondaryDrawable instanceof BitmapDrawable) && secondaryDrawable.getIntrinsicWidth() == dimensionPixelSize && secondaryDrawable.getIntrinsicHeight() == dimensionPixelSize) {
            secondaryBitmapDrawable = (BitmapDrawable) secondaryDrawable;
        } else {
            Bitmap secondaryBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas secondaryCanvas = new Canvas(secondaryBitmap);
            secondaryDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            secondaryDrawable.draw(secondaryCanvas);
            secondaryBitmapDrawable = new BitmapDrawable(secondaryBitmap);
        }
        // Layer order background, secondary, progress matches the indices given ids below, which
        // is how a progress view finds each layer.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, secondaryBitmapDrawable, drawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /** 对Drawable进行色调控制 */
    public static void tint(Drawable drawable, int color, PorterDuff.Mode mode) {
        // mutate() comes before the filter so the colour filter does not reach other drawables
        // sharing the same constant state; a null mode falls back to s_2.b.
        drawable.mutate().setColorFilter(s_2.c(color, mode == null ? s_2.b : mode));
    }

    public final void a(r_2 resultCallback) {
        ((HashSet) this.third).add(resultCallback);
    }

    public final W1.r_2 addCompleteHandlers(W1.r_2 task) {
        return task.k(new n0.b_2(0), new j3.f_2(5, this));
    }

    /**
     * Checks single ids first, then the arrays in slots second, fifth and sixth; an id matched
     * nowhere returns null, which leaves the resource untinted.
     */
    public final ColorStateList getTintList(Context context, int resId) {
        if (resId == 2131230780) {
            return G.c_2.c(context, 2131099669);
        }
        if (resId == 2131230826) {
            return G.c_2.c(context, 2131099672);
        }
        if (resId == 2131230825) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList colorStateList = g1_2.d(context, 2130968867);
            // For a stateful list, the first colour is the list's colour for states[0] and the
            // last is its default; otherwise both are read as plain colours.
            if (colorStateList != null && colorStateList.isStateful()) {
                states[0] = g1_2.b;
                colors[0] = colorStateList.getColorForState(states[0], 0);
                states[1] = g1_2.e;
                colors[1] = g1_2.c(context, 2130968815);
                states[2] = g1_2.f;
                colors[2] = colorStateList.getDefaultColor();
            } else {
                states[0] = g1_2.b;
                colors[0] = g1_2.b(context, 2130968867);
                states[1] = g1_2.e;
                colors[1] = g1_2.c(context, 2130968815);
                states[2] = g1_2.f;
                colors[2] = g1_2.c(context, 2130968867);
            }
            return new ColorStateList(states, colors);
        }
        if (resId == 2131230768) {
            return createButtonColorStateList(context, g1_2.c(context, 2130968813));
        }
        if (resId == 2131230762) {
            return createButtonColorStateList(context, 0);
        }
        if (resId == 2131230767) {
            return createButtonColorStateList(context, g1_2.c(context, 2130968811));
        }
        if (resId == 2131230821 || resId == 2131230822) {
            return G.c_2.c(context, 2131099671);
        }
        if (contains((int[]) this.second, resId)) {
            return g1_2.d(context, 2130968817);
        }
        if (contains((int[]) this.fifth, resId)) {
            return G.c_2.c(context, 2131099668);
        }
        if (contains((int[]) this.sixth, resId)) {
            return G.c_2.c(context, 2131099667);
        }
        if (resId == 2131230818) {
            return G.c_2.c(context, 2131099670);
        }
        return null;
    }

    /**
     * sender is stored under both sender and subtype; a failure to get the installations auth
     * token is only logged, while the failures of other calls propagate to the caller.
     */
    public final void fillRequestExtras(String sender, String scope, Bundle bundle) throws ExecutionException, InterruptedException {
        bundle.putString("scope", scope);
        bundle.putString("sender", sender);
        bundle.putString("subtype", sender);
        F2.g_2 firebaseApp = (F2.g_2) this.first;
        firebaseApp.a();
        bundle.putString("gmp_app_id", firebaseApp.c.b);
        GmsPackageInfo gmsPackageInfo = (GmsPackageInfo) this.second;
        int gmsVersionCode;
        // versionCode 0 means not yet loaded; if the package is not found it stays 0, so "0" is
        // sent and the lookup runs again on the next call.
        synchronized (gmsPackageInfo) {
            if (gmsPackageInfo.versionCode == 0) {
                PackageInfo packageInfo = gmsPackageInfo.getPackageInfo("com.google.android.gms");
                if (packageInfo != null) {
                    gmsPackageInfo.versionCode = packageInfo.versionCode;
                }
            }
            gmsVersionCode = gmsPackageInfo.versionCode;
        }
        bundle.putString("gmsv", Integer.toString(gmsVersionCode));
        bundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        bundle.putString("app_ver", ((GmsPackageInfo) this.second).getAppVersion());
        GmsPackageInfo gmsPackageInfo2 = (GmsPackageInfo) this.second;
        String appVersionName;
        // Same lazy load for the app version name, with null meaning not loaded yet.
        synchronized (gmsPackageInfo2) {
            if (((String) gmsPackageInfo2.appVersionName) == null) {
                gmsPackageInfo2.loadAppVersionInfo();
            }
            appVersionName = (String) gmsPackageInfo2.appVersionName;
        }
        bundle.putString("app_ver_name", appVersionName);
        F2.g_2 firebaseApp2 = (F2.g_2) this.first;
        firebaseApp2.a();
        String appName = firebaseApp2.b;
        String appNameHash;
        try {
            // Flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING; the name is turned into bytes
            // with the platform default charset.
            appNameHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(appName.getBytes()), 11);
        } catch (NoSuchAlgorithmException unused) {
            appNameHash = "[HASH-ERROR]";
        }
        bundle.putString("firebase-app-name-hash", appNameHash);
        try {
            // Blocks until the installations token is ready; an empty token or a failure only
            // omits this header and the request continues.
            String authToken = ((j3.a_2) a.a_2.b(((j3.c_2) ((j3.d_2) this.sixth)).d())).a;
            if (TextUtils.isEmpty(authToken)) {
                Log.w("FirebaseMessaging", "FIS auth token is empty");
            } else {
                bundle.putString("Goog-Firebase-Installations-Auth", authToken);
            }
        } catch (InterruptedException | ExecutionException e) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", e);
        }
        // Outside the try, so a failure here throws to sendRequest, which turns it into a failed
        // task.
        bundle.putString("appid", (String) a.a_2.b(((j3.c_2) ((j3.d_2) this.sixth)).c()));
        bundle.putString("cliv", "fcm-24.1.2");
        g3.g_2 heartBeatSource = (g3.g_2) ((i3.b_2) this.fifth).get();
        r3.b_2 userAgentSource = (r3.b_2) ((i3.b_2) this.fourth).get();
        // If either provider yields null, the method returns early, leaving out only the heartbeat
        // headers, since every earlier field is already written.
        if (heartBeatSource == null || userAgentSource == null) {
            return;
        }
        g3.d_2 heartBeatController = (g3.d_2) heartBeatSource;
        int logType = 1;
        // logType stays 1 unless storage reports that a heartbeat is due for the current time;
        // then the last-used date is saved with commit(), which writes synchronously, and logType
        // becomes 3. The controller lock is always taken before the storage lock.
        synchronized (heartBeatController) {
            long currentTimeMillis = System.currentTimeMillis();
            g3.h_2 heartBeatStorage = (g3.h_2) heartBeatController.a_3.get();
            boolean shouldSend;
            synchronized (heartBeatStorage) {
                shouldSend = heartBeatStorage.g(currentTimeMillis);
            }
            if (shouldSend) {
                synchronized (heartBeatStorage) {
                    String lastUsedDate = heartBeatStorage.d(System.currentTimeMillis());
                    heartBeatStorage.a.edit().putString("last-used-date", lastUsedDate).commit();
                    heartBeatStorage.f(lastUsedDate);
                }
                logType = 3;
            }
        }
        // The client headers are added only when a heartbeat was recorded in this call.
        if (logType != 1) {
            bundle.putString("Firebase-Client-Log-Type", Integer.toString(CommandType.codeOf(logType)));
            bundle.putString("Firebase-Client", userAgentSource.a());
        }
    }

    /**
     * Extras are filled first and their failure returns a failed task; below 12000000 the bundle
     * goes through rpc.a, or fails with MISSING_INSTANCEID_SERVICE when metadata.b() is 0, while
     * at or above it the bundle goes through the IPC client.
     */
    public final W1.r_2 sendRequest(String sender, String scope, Bundle bundle) {
        try {
            fillRequestExtras(sender, scope, bundle);
        } catch (InterruptedException | ExecutionException e) {
            return a.a_2.i(e);
        }
        C1.b_2 rpc = (C1.b_2) this.third;
        C1.i_2 executor = C1.i_2.j;
        B.g_2 metadata = rpc.c;
        if (metadata.a() < 12000000) {
            return metadata.b() != 0 ? rpc.a(bundle).c(executor, new ClickCallbacks(rpc, 2, bundle)) : a.a_2.i(new IOException("MISSING_INSTANCEID_SERVICE"));
        }
        C1.s_2 ipcClient = C1.s_2.f(rpc.b);
        int requestId;
        synchronized (ipcClient) {
            // Incremented under the client's lock so concurrent sendRequest calls get distinct
            // ids; the post-increment gives this request the current value.
            requestId = ipcClient.a++;
        }
        return ipcClient.g(new C1.q_2(requestId, 1, bundle, 1)).k(executor, C1.d_2.i);
    }
}
