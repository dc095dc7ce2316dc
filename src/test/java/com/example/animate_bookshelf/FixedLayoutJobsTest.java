package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import app.pager.PagerView;
import app.testing.Books;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** Fixed-layout books and image lists opened through the viewer channel as Dart opens them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FixedLayoutJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<SimpleCpvActivity> open(Map<String, Object> args) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.getFlutterEngine().getDartExecutor().callFromDart(MainActivity.VIEWER_CHANNEL, "openCgv", args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { }
                    @Override public void error(String code, String message, Object details) { }
                    @Override public void notImplemented() { }
                });
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<SimpleCpvActivity> viewer = Robolectric.buildActivity(SimpleCpvActivity.class, intent)
                .setup().visible();
        top = viewer.get();
        settle();
        return viewer;
    }

    private static android.app.Activity top;

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (top != null) top.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Map<String, Object> args(File book, int contentType) {
        Map<String, Object> args = new HashMap<>();
        args.put("key", "b-" + book.getName());
        args.put("path", book.getPath());
        args.put("contentType", contentType);
        args.put("forceVertical", false);
        return args;
    }

    @Test
    public void fixedLayoutEpubOpensAtItsFirstPage() throws Exception {
        File book = Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 4, true);
        ActivityController<SimpleCpvActivity> c = open(args(book, 0));
        SimpleCpvActivity viewer = c.get();
        PagerView pager = viewer.pageView.pagerView;
        android.view.View v = viewer.pageView;
        System.out.println("DBG start " + pager.getCurrentPageIndexes() + " label " + viewer.viewerControls.messageView.getText());
        viewer.findViewById(app.R.id.button_next).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println("DBG dirty " + viewer.getWindow().getDecorView().isDirty() + " pv " + v.isDirty() + " " + pager.isDirty());
        viewer.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
        System.out.println("DBG dirty " + viewer.getWindow().getDecorView().isDirty() + " pv " + v.isDirty() + " " + pager.isDirty());
        settle();
        System.out.println("DBG dirty " + viewer.getWindow().getDecorView().isDirty() + " pv " + v.isDirty() + " " + pager.isDirty());
        tap(v, v.getWidth() * 0.1f, v.getHeight() / 2f);
        System.out.println("DBG after left tap " + pager.getCurrentPageIndexes() + " label " + viewer.viewerControls.messageView.getText());
        swipe(v, 0.6f);
        System.out.println("DBG after swipe right " + pager.getCurrentPageIndexes() + " label " + viewer.viewerControls.messageView.getText());
        com.google.android.material.slider.Slider slider = viewer.findViewById(app.R.id.page_slider);
        System.out.println("DBG slider " + slider.getValue() + " from " + slider.getValueFrom() + " to " + slider.getValueTo() + " w " + slider.getWidth());
        tap(slider, slider.getWidth() * 0.05f, slider.getHeight() / 2f);
        System.out.println("DBG after slider " + pager.getCurrentPageIndexes() + " label " + viewer.viewerControls.messageView.getText() + " value " + slider.getValue());
        c.pause().stop().destroy();
        SimpleCpvActivity again = open(args(book, 0)).get();
        System.out.println("DBG reopen " + again.pageView.pagerView.getCurrentPageIndexes() + " label " + again.viewerControls.messageView.getText());
    }

    @Test
    public void imageList() throws Exception {
        File book = Books.imageZip(folder.newFile("images.zip"), 4);
        for (int dir : new int[] {2, 0}) {
            Map<String, Object> a = args(book, 1);
            a.put("direction", dir);
            a.put("key", "img" + dir);
            ActivityController<SimpleCpvActivity> c = open(a);
            SimpleCpvActivity viewer = c.get();
            PagerView pager = viewer.pageView.pagerView;
            System.out.println("DBG dir " + dir + " pages " + pager.getPageCount() + " cur " + pager.getCurrentPageIndexes() + " st " + pager.getCurrentPageStatuses() + " rtl " + pager.getPager().isRightToLeft);
            for (int k = 0; k < pager.getPageCount(); k++) System.out.println("DBG item " + k + " " + pager.getPager().getSheetItem(k).source.getName());
            c.pause().stop().destroy();
        }
        File bad = folder.newFile("bad.epub");
        java.nio.file.Files.write(bad.toPath(), "not a zip".getBytes());
        for (int type : new int[] {0, 1}) {
            Map<String, Object> a = args(bad, type);
            a.put("direction", 2);
            ActivityController<SimpleCpvActivity> c = open(a);
            androidx.fragment.app.Fragment f = null;
            for (androidx.fragment.app.Fragment x : c.get().getSupportFragmentManager().getFragments()) f = x;
            System.out.println("DBG bad " + type + " fragments " + c.get().getSupportFragmentManager().getFragments() + " finishing " + c.get().isFinishing());
            if (f instanceof androidx.fragment.app.DialogFragment) {
                android.app.Dialog d = ((androidx.fragment.app.DialogFragment) f).getDialog();
                System.out.println("DBG dialog " + d);
                if (d instanceof androidx.appcompat.app.AlertDialog) {
                    ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                    settle();
                }
            }
            System.out.println("DBG after ok finishing " + c.get().isFinishing());
        }
    }

    private static void tap(android.view.View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, x, y, 0));
        settle();
    }

    private static void swipe(android.view.View v, float dx) {
        float w = v.getWidth(), y = v.getHeight() / 2f, x0 = w / 2 - dx * w / 2;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x0, y, 0));
        for (int m = 1; m <= 8; m++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), 2, x0 + dx * w * m / 8, y, 0));
        }
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), 1, x0 + dx * w, y, 0));
        settle();
    }
}
