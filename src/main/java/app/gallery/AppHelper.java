/*
 * Holds six untyped slots whose meaning depends on which constructor filled them, and supplies
 * helpers for two of those roles. Built from a RecyclerView, it wires a horizontal image strip
 * whose layout manager and adapter centerItem later uses. Built from a weak SurfaceView reference,
 * it backs an EGL setup: initEgl must run first to fill the EGL, display, config and context
 * slots, createSurface then binds a window surface to that context, and destroySurface releases
 * it. The third constructor only creates a store, queues, a worker array and a map, and no method
 * here reads them.
 */
package app.gallery;

import app.bridge.PluginBridge;
import app.pager.AbstractPdfSource;
import app.reader2.LayoutConfig;

import tiles.TileLog;
import tiles.TileWorker;

import queue.BufferPool;
import config.ExecutorConfig;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class AppHelper {

    // Each constructor uses these slots for a different role.
    public final Object first;

    public Object second;

    public Object third;

    public Object fourth;

    public Object fifth;

    public Object sixth;

    /**
     * Gallery-strip role: first holds the RecyclerView, second its layout manager, third the
     * layout config, fourth the plugin bridge built from that config, and fifth the image adapter
     * that is installed on the RecyclerView.
     */
    public AppHelper(RecyclerView recyclerView, LayoutConfig layoutConfig) {
        this.sixth = new TouchBlocker();
        this.first = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The RecyclerView must already have a layout manager, and the cast below needs it to be a
        // LinearLayoutManager; otherwise construction throws.
        Objects.requireNonNull(layoutManager);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        this.second = linearLayoutManager;
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        this.third = layoutConfig;
        PluginBridge pluginBridge = new PluginBridge(layoutConfig);
        this.fourth = pluginBridge;
        Context context = recyclerView.getContext();
        ImageAdapter imgAdapter = new ImageAdapter(context, pluginBridge);
        this.fifth = imgAdapter;
        recyclerView.setAdapter(imgAdapter);
    }

    /**
     * EGL role: first holds the weak SurfaceView reference, and the other slots stay null until
     * initEgl fills them.
     */
    public AppHelper(WeakReference weakReference) {
        this.first = weakReference;
    }

    /**
     * Tile role: the store, a plain blocking queue, two priority queues with initial capacities 32
     * and 512 ordered by the same comparator type, an empty array of seven worker slots and a
     * concurrent map.
     */
    public AppHelper(AbstractPdfSource store, ExecutorConfig executorConfig) {
        this.first = store;
        this.second = new LinkedBlockingQueue();
        this.third = new PriorityBlockingQueue(32, new BufferPool(2));
        this.fourth = new PriorityBlockingQueue(512, new BufferPool(2));
        this.fifth = new TileWorker[7];
        this.sixth = new ConcurrentHashMap();
    }

    /**
     * Builds a message naming the EGL call and the error. For example, (12301, "eglMakeCurrent")
     * gives "eglMakeCurrent failed: EGL_BAD_SURFACE". A code outside 12288 to 12302 is shown in
     * hex, so 5 gives "eglMakeCurrent failed: 0x5".
     */
    public static String formatEglError(int error, String str) {
        // The call name is captured here, before str is reused to hold the error name.
        StringBuilder builder = new StringBuilder(str).append(" failed: ");
        switch (error) {
            case 12288:
                str = "EGL_SUCCESS";
                break;
            case 12289:
                str = "EGL_NOT_INITIALIZED";
                break;
            case 12290:
                str = "EGL_BAD_ACCESS";
                break;
            case 12291:
                str = "EGL_BAD_ALLOC";
                break;
            case 12292:
                str = "EGL_BAD_ATTRIBUTE";
                break;
            case 12293:
                str = "EGL_BAD_CONFIG";
                break;
            case 12294:
                str = "EGL_BAD_CONTEXT";
                break;
            case 12295:
                str = "EGL_BAD_CURRENT_SURFACE";
                break;
            case 12296:
                str = "EGL_BAD_DISPLAY";
                break;
            case 12297:
                str = "EGL_BAD_MATCH";
                break;
            case 12298:
                str = "EGL_BAD_NATIVE_PIXMAP";
                break;
            case 12299:
                str = "EGL_BAD_NATIVE_WINDOW";
                break;
            case 12300:
                str = "EGL_BAD_PARAMETER";
                break;
            case 12301:
                str = "EGL_BAD_SURFACE";
                break;
            case 12302:
                str = "EGL_CONTEXT_LOST";
                break;
            default:
                str = "0x" + Integer.toHexString(error);
                break;
        }
        builder.append(str);
        return builder.toString();
    }

    public final void centerItem(int position) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.second;
        View itemView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
        // The offset is half the list width minus half the first visible item's width. With a 1000
        // px list and a 200 px item it is 400, which places an item of that width in the middle.
        // With no visible item the offset is half the list width.
        int width = itemView != null ? itemView.getWidth() / 2 : 0;
        int offset = (((RecyclerView) this.first).getWidth() / 2) - width;
        linearLayoutManager.scrollToPositionWithOffset(position, offset);
        ImageAdapter imageAdapter = (ImageAdapter) this.fifth;
        // Storing the selection and rebinding every item lets the adapter redraw which one is
        // selected.
        imageAdapter.selectedPosition = position;
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Requires initEgl to have run. Returns true only when a window surface was created and made
     * current with the stored context.
     */
    public final boolean createSurface() {
        if (((EGL10) this.second) == null) {
            throw new RuntimeException("egl not initialized");
        }
        if (((EGLDisplay) this.third) == null) {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (((EGLConfig) this.fifth) == null) {
            throw new RuntimeException("mEglConfig not initialized");
        }
        // Any earlier surface is unbound and destroyed first, so only one window surface is held
        // at a time.
        destroySurface();
        SurfaceView surfaceView = (SurfaceView) ((WeakReference) this.first).get();
        try {
            // If the SurfaceView has been collected, no surface is made and the method ends up
            // returning false.
            if (surfaceView != null) {
                this.fourth = ((EGL10) this.second).eglCreateWindowSurface((EGLDisplay) this.third, (EGLConfig) this.fifth, surfaceView.getHolder(), null);
            } else {
                this.fourth = null;
            }
        } catch (IllegalArgumentException e) {
            // After a caught exception, fourth still holds what destroySurface left (null or
            // EGL_NO_SURFACE), so the checks below return false.
            TileLog.error("eglCreateWindowSurface", e);
        }
        EGLSurface eglSurface = (EGLSurface) this.fourth;
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            if (((EGL10) this.second).eglMakeCurrent((EGLDisplay) this.third, eglSurface, eglSurface, (EGLContext) this.sixth)) {
                return true;
            }
            String format = String.format(formatEglError(((EGL10) this.second).eglGetError(), "eglMakeCurrent"), new Object[0]);
            TileLog.logWithCaller(5, format);
            return false;
        } else if (((EGL10) this.second).eglGetError() == 12299) {
            TileLog.error("createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            return false;
        } else {
            return false;
        }
    }

    /**
     * Unbinds the current surface and context before destroying the surface, then clears the slot.
     * A null or EGL_NO_SURFACE slot is left untouched.
     */
    public final void destroySurface() {
        if (((EGLSurface) this.fourth) != null) {
            EGLSurface noSurface = EGL10.EGL_NO_SURFACE;
            if (((EGLSurface) this.fourth) != noSurface) {
                ((EGL10) this.second).eglMakeCurrent((EGLDisplay) this.third, noSurface, noSurface, EGL10.EGL_NO_CONTEXT);
                ((EGL10) this.second).eglDestroySurface((EGLDisplay) this.third, (EGLSurface) this.fourth);
                this.fourth = null;
            }
        }
    }

    /**
     * Fills second with EGL10, third with the default display, fifth with the first matching
     * config and sixth with a new context. It throws at the first step that fails.
     */
    public final void initEgl() {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        this.second = egl10;
        EGLDisplay eglGetDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        this.third = eglGetDisplay;
        if (eglGetDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        int[] version = new int[2];
        if (!((EGL10) this.second).eglInitialize(eglGetDisplay, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] configSpec = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};
        int[] configCount = new int[1];
        // The first call passes no array and only counts the matching configs, so the second call
        // can size the array exactly.
        if (!((EGL10) this.second).eglChooseConfig((EGLDisplay) this.third, configSpec, null, 0, configCount)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        int numConfigs = configCount[0];
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] eglConfigs = new EGLConfig[numConfigs];
        if (!((EGL10) this.second).eglChooseConfig((EGLDisplay) this.third, configSpec, eglConfigs, numConfigs, configCount)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        // The first config returned is used as is.
        EGLConfig eglConfig = eglConfigs[0];
        this.fifth = eglConfig;
        // 12440: EGL_CONTEXT_CLIENT_VERSION
        int[] contextAttributes = {12440, 2, EGL10.EGL_NONE};
        EGL10 egl = (EGL10) this.second;
        EGLDisplay eglDisplay = (EGLDisplay) this.third;
        EGLContext noContext = EGL10.EGL_NO_CONTEXT;
        EGLContext eglCreateContext = egl.eglCreateContext(eglDisplay, eglConfig, noContext, contextAttributes);
        this.sixth = eglCreateContext;
        // On failure the context slot is cleared before throwing, so it does not keep
        // EGL_NO_CONTEXT.
        if (eglCreateContext == null || eglCreateContext == noContext) {
            this.sixth = null;
            throw new RuntimeException(formatEglError(((EGL10) this.second).eglGetError(), "createContext"));
        }
        // No surface exists yet, so a later createSurface has nothing to release before making
        // one.
        this.fourth = null;
    }
}
