package app.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part for plain SurfaceViews under Robolectric, which never creates their surfaces: gives each laid-out
 * SurfaceView (GLSurfaceViews aside) a surface over a bitmap of its size through its holder's callbacks (created,
 * changed), and draws those bitmaps into pictures of the window.
 */
public final class Surfaces {
    private static final Map<SurfaceView, BitmapSurface> SURFACES = new WeakHashMap<>();

    private Surfaces() {
    }

    /** A surface whose canvas draws into a bitmap. */
    static final class BitmapSurface extends Surface {
        final Bitmap bitmap;

        BitmapSurface(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    /** Creates the surfaces of the SurfaceViews under root that have a size, or resizes them; true if any. */
    public static boolean create(View root) {
        boolean changed = false;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                changed |= create(((ViewGroup) root).getChildAt(i));
            }
        }
        if (!(root instanceof SurfaceView) || root instanceof GLSurfaceView || root.getWidth() <= 0
                || root.getHeight() <= 0) {
            return changed;
        }
        SurfaceView view = (SurfaceView) root;
        BitmapSurface old = SURFACES.get(view);
        if (old != null && old.bitmap.getWidth() == view.getWidth() && old.bitmap.getHeight() == view.getHeight()) {
            return changed;
        }
        BitmapSurface surface = new BitmapSurface(view.getWidth(), view.getHeight());
        SURFACES.put(view, surface);
        ShadowSurfaceView.FakeSurfaceHolder fake = Shadows.shadowOf(view).getFakeSurfaceHolder();
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Surfaces.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSurface")) {
                        return surface;
                    }
                    try {
                        return method.invoke(fake, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            if (old == null) {
                callback.surfaceCreated(holder);
            }
            callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        return true;
    }

    /** The picture on a SurfaceView's surface, or null before it has one. */
    public static Bitmap picture(SurfaceView view) {
        BitmapSurface surface = SURFACES.get(view);
        return surface != null ? surface.bitmap : null;
    }

    /** Draws the window under root with each surface's picture in its SurfaceView. */
    public static void draw(View root, Canvas canvas) {
        Map<SurfaceView, Drawable> backgrounds = new WeakHashMap<>();
        for (Map.Entry<SurfaceView, BitmapSurface> entry : SURFACES.entrySet()) {
            if (entry.getKey().getRootView() == root.getRootView()) {
                backgrounds.put(entry.getKey(), entry.getKey().getBackground());
                entry.getKey().setBackground(new BitmapDrawable(root.getResources(), entry.getValue().bitmap));
            }
        }
        root.draw(canvas);
        for (Map.Entry<SurfaceView, Drawable> entry : backgrounds.entrySet()) {
            entry.getKey().setBackground(entry.getValue());
        }
    }
}
