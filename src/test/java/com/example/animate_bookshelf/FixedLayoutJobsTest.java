/*
 * Drives the fixed-layout viewer end to end under Robolectric with a paused main looper. Each test
 * builds a book or an image set on disk and sends openCgv over MainActivity's viewer channel as
 * Dart would. It then starts SimpleCpvActivity from the intent that call launched. open stores
 * that viewer in shown, which settle needs, so settle, tap and swipe work only after open. Every
 * gesture or click is followed by settle before assertions read the pager's page index, its
 * current page statuses and the "n / total" label.
 */
package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.R;
import app.pager.PagerView;
import app.pager.SheetLayout;
import app.testing.Books;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
    /**
     * A new temporary directory per test, so the book files of one test never collide with
     * another's.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The viewer window that settle draws. open sets it, so calling settle before the first open
     * would fail on null.
     */
    private Activity shown;

    /**
     * contentType and direction go into the call unchanged, and a null direction is stored as a
     * null entry rather than left out. The Result callbacks ignore the answer. Instead the test
     * requires that the call started an activity, and it builds the viewer from that intent so the
     * viewer receives the same extras.
     */
    private ActivityController<SimpleCpvActivity> open(File book, int contentType, Integer direction) {
        Map<String, Object> args = new HashMap<>();
        args.put("key", book.getPath());
        args.put("path", book.getPath());
        args.put("contentType", contentType);
        args.put("forceVertical", false);
        args.put("direction", direction);
        // A visible MainActivity supplies the Flutter engine whose Dart executor receives the
        // call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.getFlutterEngine().getDartExecutor().callFromDart(MainActivity.VIEWER_CHANNEL, "openCgv", args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { }
                    @Override public void error(String code, String message, Object details) { }
                    @Override public void notImplemented() { }
                });
        // Null here would mean openCgv answered without launching the viewer.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<SimpleCpvActivity> viewer =
                Robolectric.buildActivity(SimpleCpvActivity.class, intent).setup().visible();
        shown = viewer.get();
        // Settles once so the first page is loaded before the caller inspects the pager.
        settle();
        return viewer;
    }

    // Runs the looper and the pager's workers for a while, drawing the window when it asks for a frame, as the
    // display does (scrolls advance in computeScroll).
    private void settle() {
        // Thirty rounds of 100 ms give three seconds of looper time. Each round also sleeps 10 ms
        // of real time so the pager's worker threads can progress before the next round.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View window = shown.getWindow().getDecorView();
            // Only a dirty window is drawn, as when a frame is requested. The 16 by 16 bitmap just
            // gives draw a target; its pixels are never read.
            if (window.isDirty()) {
                window.draw(new Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A down and an up at the same point, 50 ms apart, with no move between them, so the view
     * cannot read it as a drag.
     */
    private void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * The swipe is centred: it starts at w/2 - dx/2 and ends dx later. For example, a dx of 0.6 w
     * runs from 0.2 w to 0.8 w at mid-height.
     */
    private void swipe(View view, float dx) {
        float w = view.getWidth(), y = view.getHeight() / 2f, x = w / 2 - dx / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves, each after 16 ms of looper time, step by dx/8 and carry advancing event
        // times.
        for (int m = 1; m <= 8; m++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * m / 8, y, 0));
        }
        // The up lands at x + dx, the point of the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
    }

    /**
     * The page message in the viewer controls, for example "1 / 4" for the first of four pages.
     */
    private static String label(SimpleCpvActivity viewer) {
        return viewer.viewerControls.messageView.getText().toString();
    }

    @Test
    public void fixedLayoutEpubOpensAtItsFirstPage() throws Exception {
        File book = Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 4, false);
        SimpleCpvActivity viewer = open(book, 0, null).get();
        PagerView pager = viewer.pageView.pagerView;
        // Asking for four pages gives a page count of 4. Index 0 is the first page, while the
        // label counts from one.
        assertEquals(4, pager.getPageCount());
        assertEquals(0, pager.getCurrentPageIndex());
        // The first page is loaded and shown in the view.
        assertEquals(1, pager.getCurrentPageStatuses().size());
        // The key of the single loaded status names the first page's image.
        assertTrue(pager.getCurrentPageStatuses().get(0).key.endsWith("images/page1.png//VIEWPORT_SIZE:600,800"));
        assertEquals("1 / 4", label(viewer));
    }

    @Test
    public void imageListOpensInTheOrderDirectionGives() throws Exception {
        File zip = Books.imageZip(folder.newFile("images.zip"), 3);
        // contentType 1 opens an image list. Direction 2 gives a left-to-right sheet layout, and
        // direction 0 below gives a right-to-left one.
        SheetLayout leftToRight = open(zip, 1, 2).get().pageView.pagerView.getPager();
        assertFalse(leftToRight.isRightToLeft);
        File dir = folder.newFolder("images");
        // The files are written from p3 down to p1, so the ascending order checked below cannot
        // come from creation order.
        for (int i = 3; i >= 1; i--) {
            Files.write(new File(dir, "p" + i + ".png").toPath(), Books.png(30, 40, Books.pageColor(i)));
        }
        SimpleCpvActivity viewer = open(dir, 1, 0).get();
        SheetLayout rightToLeft = viewer.pageView.pagerView.getPager();
        assertTrue(rightToLeft.isRightToLeft);
        for (int i = 0; i < 3; i++) {
            // Both lists keep ascending name order: 001.png to 003.png from the zip, and p1.png to
            // p3.png from the folder.
            assertEquals(String.format("%03d.png", i + 1), leftToRight.getSheetItem(i).source.getName());
            assertTrue(rightToLeft.getSheetItem(i).source.getName().endsWith("p" + (i + 1) + ".png"));
        }
        assertEquals(1, viewer.pageView.pagerView.getCurrentPageStatuses().size());
    }

    @Test
    public void fileThatCannotBeOpenedEndsInTheErrorDialogAndTheViewerFinishes() throws Exception {
        File bad = folder.newFile("bad.epub");
        // Bytes that are not a zip make the epub impossible to open.
        Files.write(bad.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        SimpleCpvActivity viewer = open(bad, 0, null).get();
        // The first fragment is the error dialog. The viewer keeps running until the dialog's
        // positive button is pressed.
        DialogFragment dialog = (DialogFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        assertFalse(viewer.isFinishing());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void middleTapShowsAndHidesTheToolbarAndMenu() throws Exception {
        SimpleCpvActivity viewer = open(Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 2, false), 0, null).get();
        View page = viewer.pageView;
        assertFalse(viewer.isMenuVisible());
        // A centre tap toggles the menu. The first tap shows it with the toolbar; the second hides
        // both, leaving the toolbar INVISIBLE rather than GONE.
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        assertTrue(viewer.isMenuVisible());
        assertEquals(View.VISIBLE, viewer.toolbar.getVisibility());
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        assertFalse(viewer.isMenuVisible());
        assertEquals(View.INVISIBLE, viewer.toolbar.getVisibility());
    }

    @Test
    public void sideTapSwipeButtonsAndSliderTurnPages() throws Exception {
        // A spine without page-progression-direction reads right to left: the next page is on the left.
        SimpleCpvActivity viewer = open(Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 4, false), 0, null).get();
        PagerView pager = viewer.pageView.pagerView;
        View page = viewer.pageView;
        // A tap at a tenth of the width is on the left side, which turns forward in this reading
        // order: from index 0 to 1.
        tap(page, page.getWidth() * 0.1f, page.getHeight() / 2f);
        assertEquals(1, pager.getCurrentPageIndex());
        // A rightward swipe also turns forward, to index 2. The prev button then returns to index
        // 1, labelled "2 / 4".
        swipe(page, page.getWidth() * 0.6f);
        assertEquals(2, pager.getCurrentPageIndex());
        viewer.findViewById(R.id.button_prev).performClick();
        settle();
        assertEquals(1, pager.getCurrentPageIndex());
        assertEquals("2 / 4", label(viewer));
        com.google.android.material.slider.Slider slider = viewer.findViewById(R.id.page_slider);
        // At the second page the slider value is 3, not 1.
        assertEquals(3f, slider.getValue(), 0.01f);
        // The slider runs right to left too: its left end is the last page.
        tap(slider, slider.getWidth() * 0.05f, slider.getHeight() / 2f);
        assertEquals(3, pager.getCurrentPageIndex());
        assertEquals("4 / 4", label(viewer));
        // At the last index, the next button leaves the page unchanged.
        viewer.findViewById(R.id.button_next).performClick();
        settle();
        assertEquals(3, pager.getCurrentPageIndex());
    }

    @Test
    public void readingPositionIsSavedAndTheBookReopensThere() throws Exception {
        File book = Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 4, true);
        ActivityController<SimpleCpvActivity> first = open(book, 0, null);
        // Two clicks on next move from index 0 to 2.
        first.get().findViewById(R.id.button_next).performClick();
        settle();
        first.get().findViewById(R.id.button_next).performClick();
        settle();
        assertEquals(2, first.get().pageView.pagerView.getCurrentPageIndex());
        // The full pause, stop and destroy sequence ends the first viewer. A new viewer on the
        // same path reopens at index 2, labelled "3 / 4".
        first.pause().stop().destroy();
        SimpleCpvActivity again = open(book, 0, null).get();
        assertEquals(2, again.pageView.pagerView.getCurrentPageIndex());
        assertEquals("3 / 4", label(again));
    }
}
