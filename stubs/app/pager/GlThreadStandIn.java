package app.pager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device's EGL surface: under Robolectric a GLSurfaceView's GL thread runs its
 * queued events but never gets a surface, so the pager's renderer is never called. This plays the
 * surface callbacks on that GL thread (surface created and changed to the view's size, then a
 * frame), and draws a frame whenever the host asks. GL calls themselves do nothing here.
 */
public final class GlThreadStandIn {
    private GlThreadStandIn() {
    }

    public static void createSurface(PagerView view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        onGlThread(view, () -> {
            view.renderer.onSurfaceCreated(null, null);
            view.renderer.onSurfaceChanged(null, width, height);
            view.renderer.onDrawFrame(null);
        });
    }

    // Queued without waiting: the asking thread may hold a lock the frame needs.
    public static void drawFrame(PagerView view) {
        view.queueEvent(() -> view.renderer.onDrawFrame(null));
    }

    // Runs the step on the GL thread and waits for it.
    private static void onGlThread(PagerView view, Runnable step) {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                step.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
