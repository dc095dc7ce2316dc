package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import app.testing.Books;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.welvimex.android.mars.core.PagedSurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** Reflowable books opened through the viewer channel as Dart opens them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ReflowJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @org.junit.BeforeClass
    public static void realDraw() {
        System.setProperty("robolectric.useRealDrawTraversals", "true");
    }

    private SimpleCpvActivity open() throws Exception {
        File book = Books.reflowEpub(folder.newFile("reflow.epub"), "A Reflowable Book", "Ann Author",
                "It was a bright cold day in April.", "The second chapter begins here.", "A third one ends it.");
        Map<String, Object> args = new HashMap<>();
        args.put("key", "r1");
        args.put("path", book.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.getFlutterEngine().getDartExecutor().callFromDart(MainActivity.VIEWER_CHANNEL, "openCtg", args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { }
                    @Override public void error(String code, String message, Object details) { }
                    @Override public void notImplemented() { }
                });
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        SimpleCpvActivity viewer = Robolectric.buildActivity(SimpleCpvActivity.class, intent).setup().visible().get();
        settle();
        app.testing.Surfaces.create(viewer.getWindow().getDecorView());
        settle();
        return viewer;
    }

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void touch(SimpleCpvActivity viewer, float x, float y, float dx) {
        android.view.View decor = viewer.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, 0, x, y, 0));
        for (int m = 1; dx != 0 && m <= 8; m++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), 2,
                    x + dx * m / 8, y, 0));
        }
        ShadowLooper.idleMainLooper(dx == 0 ? 50 : 16, TimeUnit.MILLISECONDS);
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), 1, x + dx, y, 0));
        settle();
    }

    static void tree(android.view.View v, String indent) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        System.out.println("DBGV " + indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? Integer.toHexString(v.getId()) : "-")
                + " vis=" + v.getVisibility() + " at=" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight()
                + " bg=" + v.getBackground() + " click=" + v.isClickable() + " anim=" + v.getAnimation());
        if (v instanceof android.view.ViewGroup && indent.length() < 24) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tree(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    static void dump(SimpleCpvActivity viewer, String name) throws Exception {
        PagedSurfaceView surface = viewer.pageView.pagedSurfaceView;
        java.lang.reflect.Field f = Class.forName("jp.welvimex.android.mars.core.ViewerCore").getDeclaredField("host");
        f.setAccessible(true);
        Object host = f.get((Object) surface.core);
        java.lang.reflect.Field fr = host.getClass().getDeclaredField("frame");
        fr.setAccessible(true);
        android.graphics.Bitmap frame = (android.graphics.Bitmap) fr.get(host);
        System.out.println("DBG frame " + frame);
        if (frame != null) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/reflow/frame-" + name + ".png")) {
                frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        android.view.View decor = viewer.getWindow().getDecorView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        app.testing.Surfaces.draw(decor, new android.graphics.Canvas(shot));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/reflow/decor-" + name + ".png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void openCtgShowsTheBookWithTitleAndAuthor() throws Exception {
        SimpleCpvActivity viewer = open();
        PagedSurfaceView surface = viewer.pageView.pagedSurfaceView;
        System.out.println("DBG surface " + surface + " size " + (surface == null ? "" : surface.getWidth() + "x" + surface.getHeight()));
        System.out.println("DBG title " + viewer.toolbar.getTitle() + " / " + viewer.toolbar.getSubtitle() + " vis " + viewer.toolbar.getVisibility());
        if (surface != null) System.out.println("DBG pages " + surface.getPageCount() + " focused " + surface.getFocusedPage() + " " + surface.getCurrentPageIndexes());
        dump(viewer, "open");
        touch(viewer, 160, 235, 0);
        System.out.println("DBG after middle tap toolbar vis " + viewer.toolbar.getVisibility() + " focused " + surface.getFocusedPage());
        dump(viewer, "tap1");
        tree(viewer.getWindow().getDecorView(), "");
        jp.welvimex.android.mars.core.DebugProbe.turn(surface);
        touch(viewer, 300, 235, 0);
        System.out.println("DBG " + jp.welvimex.android.mars.core.DebugProbe.state(surface));
        System.out.println("DBG tapAction " + viewer.tapActionType + " endX " + viewer.pageView.getConfiguration().endX + " pvw " + viewer.pageView.getWidth());
        System.out.println("DBG after side tap toolbar vis " + viewer.toolbar.getVisibility() + " focused " + surface.getFocusedPage());
        dump(viewer, "tap2");
        touch(viewer, 250, 235, -150);
        System.out.println("DBG " + jp.welvimex.android.mars.core.DebugProbe.state(surface));
        System.out.println("DBG after swipe left " + viewer.toolbar.getVisibility() + " focused " + surface.getFocusedPage());
        dump(viewer, "swipe");
        assertEquals("A Reflowable Book", String.valueOf(viewer.toolbar.getTitle()));
    }
}
