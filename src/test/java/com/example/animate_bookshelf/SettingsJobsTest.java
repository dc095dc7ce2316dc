/*
 * Drives the reader viewer under Robolectric the way a user would: each test builds a sample book,
 * opens it through the main activity's viewer channel, then taps, clicks, pinches or edits stored
 * preferences and checks the viewer's page configuration, fields, dialogs, toasts and started
 * intents. The main looper runs in paused mode, so every action is followed by settle, which
 * advances the looper clock and forces a draw so that posted work and animations make progress.
 * The controller and viewer fields are shared by all helpers, set by open and cleared by close.
 * The touch helpers build synthetic MotionEvents with explicit timing so that gesture detection
 * sees taps, double taps and pinches.
 */
package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import app.R;
import app.pager.PageStatus;
import app.reader.page.PageInfo;
import app.testing.Books;

import epub.EpubPublication;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowToast;

/** The settings screen, auto-play, zoom, links and PDF pages, entered as the user does in the viewer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsJobsTest {
    /**
     * Gives each test a fresh directory for the generated book files, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open and read by every helper; settle dereferences it, so settle only works once open
     * has assigned it.
     */
    private SimpleCpvActivity viewer;
    /**
     * Kept so that close can drive the viewer through pause, stop and destroy.
     */
    private ActivityController<SimpleCpvActivity> controller;

    /**
     * Runs both before and after each test; JUnit 4 makes a new instance per test, so the
     * before-run finds controller null and only clears the fields, while the after-run tears the
     * viewer down even when the test failed.
     */
    @Before
    @After
    public void close() {
        // Ends the viewer, so that it stops listening to ContentPublisher (a static list).
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        viewer = null;
    }

    /**
     * Opens a book as the host app does: the main activity receives an "openCgv" call on its
     * viewer channel as if it came from Dart, which should start the viewer activity. Robolectric
     * records but does not launch started activities, so the intent is taken from the shadow and
     * replayed into a new controller. The result callback ignores every outcome; a call that
     * starts nothing shows up as the null-intent assertion instead.
     */
    private SimpleCpvActivity open(File book) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Map<String, Object> args = new HashMap<>();
        // The key is "s-" plus the file name, so fixed.epub gives "s-fixed.epub".
        args.put("key", "s-" + book.getName());
        args.put("path", book.getPath());
        args.put("contentType", 0);
        args.put("forceVertical", false);
        main.getFlutterEngine().getDartExecutor().callFromDart(MainActivity.VIEWER_CHANNEL, "openCgv", args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { }
                    @Override public void error(String code, String message, Object details) { }
                    @Override public void notImplemented() { }
                });
        // Pops the intent the main activity started; null means the channel call opened no viewer.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        // visible attaches the window so views receive real sizes, which the tap helpers read
        // through getWidth and getHeight.
        controller = Robolectric.buildActivity(SimpleCpvActivity.class, intent).setup().visible();
        viewer = controller.get();
        // Thirty rounds, at least three seconds of looper time, let the first pages load and lay
        // out before the test acts.
        settle(30);
        return viewer;
    }

    @Test
    public void settingsScreenChangesTheViewerAndResetRestoresDefaults() throws Exception {
        open(Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 3, false));
        View page = viewer.pageView;
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        viewer.findViewById(R.id.button_settings).performClick();
        settle(5);
        // The cast throws ClassCastException if the settings button showed any other fragment.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) viewer.currentFragment;
        // Each list setting is picked through its dialog; the asserts below trace the values:
        // BLACK gives Color.BLACK, NEXT gives tap action 2, SINGLE gives fit mode 1, NONE gives a
        // zero slide duration and REVERSE gives direction 2.
        choose(settings, R.string.pref_background_color, "BLACK");
        choose(settings, R.string.pref_tap_action, "NEXT");
        choose(settings, R.string.pref_landscape_spread, "SINGLE");
        choose(settings, R.string.pref_page_animation, "NONE");
        choose(settings, R.string.pref_auto_play_direction, "REVERSE");
        // One click flips each two-state preference from its default; the asserts show keep scale
        // and repeat on, orientation locked, scroll layout active, and brightness taken from the
        // seek bar instead of the system.
        for (int key : new int[] {R.string.pref_keep_scale, R.string.pref_use_system_brightness,
                R.string.pref_auto_play_repeat, R.string.pref_lock_orientation, R.string.pref_continuous_scroll}) {
            settings.findPreference(viewer.getString(key)).performClick();
            settle(3);
        }
        ((SeekBarPreference) settings.findPreference(viewer.getString(R.string.pref_brightness))).setValue(20);
        ((SeekBarPreference) settings.findPreference(viewer.getString(R.string.pref_auto_play_seconds))).setValue(7);
        settle(3);
        PageInfo config = viewer.pageView.getConfiguration();
        assertEquals(Color.BLACK, config.pageBackgroundColor);
        assertEquals(2, viewer.tapActionType);
        assertEquals(1, config.fitMode);
        assertEquals(0, viewer.pageView.slideAnimationDuration);
        assertEquals(2, viewer.autoPlayDirection);
        assertEquals(7, viewer.autoPlaySeconds);
        assertTrue(viewer.autoPlayRepeat && viewer.pageView.getKeepScale());
        assertEquals(0.2f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, set by the orientation lock.
        assertEquals(1, viewer.getRequestedOrientation());
        assertTrue(viewer.isScrollLayout());

        // Reset asks for confirmation first; the positive button of the dialog on top confirms it.
        settings.findPreference(viewer.getString(R.string.pref_reset)).performClick();
        settle(3);
        ((AlertDialog) topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5);
        config = viewer.pageView.getConfiguration();
        // After reset: background 0, tap action 1, fit mode 3, a 250 ms slide, 5 seconds per page,
        // orientation -1 (SCREEN_ORIENTATION_UNSPECIFIED) and a negative window brightness, which
        // means the system level applies.
        assertEquals(0, config.pageBackgroundColor);
        assertEquals(1, viewer.tapActionType);
        assertEquals(3, config.fitMode);
        assertEquals(250, viewer.pageView.slideAnimationDuration);
        assertEquals(5, viewer.autoPlaySeconds);
        assertEquals(-1, viewer.getRequestedOrientation());
        assertTrue(viewer.getWindow().getAttributes().screenBrightness < 0);
        assertTrue(!viewer.isScrollLayout() && !viewer.pageView.getKeepScale());
    }

    @Test
    public void storedTextSettingsReachThePageConfigurationAndUnknownNamesFail() throws Exception {
        open(Books.fixedLayoutEpub(folder.newFile("text.epub"), 2, false));
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = viewer.getSharedPreferences("jp.welvimex.android.publus.viewer_preferences", 0);
        prefs.edit().putString("font_face", "SANS_SERIF").putInt("font_size", 15).putString("text_color", "SEPIA")
                .putString("line_height", "MEDIUM").putString("margin", "SMALL").putBoolean("vertical_writing", true)
                .putBoolean("text_scroll", true).commit();
        viewer.applyPreferences();
        PageInfo config = viewer.pageView.getConfiguration();
        assertEquals(3, config.columnMode);
        // Font size 15 arrives as 150 percent, ten times the stored number; SEPIA maps to the
        // colour 0xFFEFD2A4, MEDIUM to line spacing 1.7 and SMALL to margins of 6 left and 12 top.
        assertEquals(150, config.fontSizePercent);
        assertEquals(0xFFEFD2A4, config.textColor);
        assertEquals(1.7f, config.lineSpacing, 0f);
        assertEquals(6, config.margins.left);
        assertEquals(12, config.margins.top);
        assertTrue(config.vertical);
        assertEquals(2, config.endX);
        // HUGE is not a known margin name, so applying it must throw IllegalArgumentException.
        prefs.edit().putString("margin", "HUGE").commit();
        try {
            viewer.applyPreferences();
            // Thrown inside the try but not caught by the IllegalArgumentException handler, so the
            // test fails if no exception occurs.
            throw new AssertionError("an unknown margin name was applied");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void autoPlayTurnsPagesUntilStopped() throws Exception {
        open(Books.fixedLayoutEpub(folder.newFile("auto.epub"), 3, false));
        View page = viewer.pageView;
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        // Auto-play counts down from the moment play is clicked.
        viewer.findViewById(R.id.button_play).performClick();
        // Each settle round advances the looper by at least 100 ms, so after 40 rounds (over 4 s)
        // the page has not turned yet, and after 20 more (over 6 s) it has, fitting the 5-second
        // default checked in the reset test.
        settle(40);
        assertEquals(0, (int) pages().get(0));
        settle(20);
        assertEquals(1, (int) pages().get(0));
        viewer.findViewById(R.id.button_stop).performClick();
        // Sixty more rounds, longer than several intervals, must bring no further turn, and the
        // countdown must be cleared.
        settle(60);
        assertEquals(1, (int) pages().get(0));
        assertNull(viewer.autoPlayController.countdown);
    }

    @Test
    public void doubleTapAndPinchZoomKeptOnlyWithKeepScale() throws Exception {
        open(Books.fixedLayoutEpub(folder.newFile("zoom.epub"), 3, false));
        View page = viewer.pageView;
        // The first double tap zooms to 2x and the second returns to 1x.
        doubleTap(page);
        assertEquals(2f, viewer.pageView.getScale(), 0.01f);
        doubleTap(page);
        assertEquals(1f, viewer.pageView.getScale(), 0.01f);
        pinch(page);
        assertTrue(viewer.pageView.getScale() > 1.2f);
        // Without keep scale, turning the page drops the pinch zoom back to 1x.
        viewer.findViewById(R.id.button_next).performClick();
        settle(10);
        assertEquals(1f, viewer.pageView.getScale(), 0.01f);
        // Keep scale is switched on through stored preferences and applied directly, as in the
        // text-settings test.
        viewer.getSharedPreferences("jp.welvimex.android.publus.viewer_preferences", 0).edit()
                .putBoolean("keep_scale", true).commit();
        viewer.applyPreferences();
        pinch(page);
        float zoomed = viewer.pageView.getScale();
        viewer.findViewById(R.id.button_next).performClick();
        settle(10);
        // Page index 2 proves the second turn happened, so the kept scale is not the result of
        // staying on the same page.
        assertEquals(2, (int) pages().get(0));
        assertTrue(zoomed > 1.2f);
        assertEquals(zoomed, viewer.pageView.getScale(), 0.01f);
    }

    @Test
    public void externalLinkAsksFirstAndOtherSchemesShowAToast() throws Exception {
        // Builds a two-page fixed-layout book; each SVG page has a link rectangle covering x 0 to
        // 200 and y 200 to 600 of its 600 by 800 box, the first to a web address and the second to
        // a mail address.
        Map<String, String> pages = new LinkedHashMap<>();
        Map<String, byte[]> images = new LinkedHashMap<>();
        images.put("page.png", Books.png(60, 80, Color.GRAY));
        String[] hrefs = {"https://example.com/a", "mailto:a@example.com"};
        for (int i = 0; i < hrefs.length; i++) {
            pages.put("page" + (i + 1) + ".xhtml", "<svg xmlns=\"http://www.w3.org/2000/svg\""
                    + " xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"600\" height=\"800\">"
                    + "<image width=\"600\" height=\"800\" xlink:href=\"page.png\"/><a xlink:href=\"" + hrefs[i]
                    + "\"><rect x=\"0\" y=\"200\" width=\"200\" height=\"400\"/></a></svg>");
        }
        open(Books.epub(folder.newFile("links.epub"), "Links", "Ann Author", true, false, pages, images));
        View page = viewer.pageView;
        // At 10 percent of the width and half the height, the tap lands near (60, 400) in page
        // units when the page spans the view, inside the link rectangle.
        tap(page, page.getWidth() * 0.1f, page.getHeight() / 2f);
        // A web link starts nothing yet: it first shows a confirmation dialog.
        assertNull(Shadows.shadowOf(viewer).getNextStartedActivity());
        ((AlertDialog) topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(3);
        // Confirming starts an ACTION_VIEW intent whose data is the link's address.
        Intent browser = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());

        viewer.findViewById(R.id.button_next).performClick();
        settle(10);
        // The mail link is not opened: the page stays at index 1, a toast names the address and no
        // activity starts.
        tap(page, page.getWidth() * 0.1f, page.getHeight() / 2f);
        assertEquals(1, (int) pages().get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("mailto:a@example.com"));
        assertNull(Shadows.shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void pdfPageRendersThroughPdfium() throws Exception {
        // Uses PDFBox to write a one-page 600 by 800 document filled with pure red (non-stroking
        // RGB 1, 0, 0) into memory.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage pdfPage = new PDPage(new PDRectangle(600, 800));
            document.addPage(pdfPage);
            try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(0, 0, 600, 800);
                content.fill();
            }
            document.save(pdf);
        }
        Map<String, String> pages = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        pages.put("page1.xhtml", "<p>A PDF page</p>");
        // The PDF is stored in the book next to a one-paragraph XHTML page of the same base name.
        files.put("page1.pdf", pdf.toByteArray());
        open(Books.epub(folder.newFile("pdf.epub"), "Pdf", "Ann Author", true, false, pages, files));
        // The key of the first visible page must name the PDF file, showing that the viewer
        // renders the page from the PDF rather than from the XHTML.
        PageStatus status = viewer.pageView.pagerView.getCurrentPageStatuses().get(0);
        assertTrue(status.key, status.key.contains("//PDF:OEBPS/page1.pdf"));
        assertEquals(-1, status.errorImageIndex);
        Bitmap tile = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        EpubPublication book = (EpubPublication) viewer.pageView.pagerView.getBook();
        // Draws the page's full source rectangle into the 60 by 80 bitmap, so the centre pixel
        // (30, 40) must be Color.RED, opaque red.
        book.loader.drawTile(status.key, new Rect(0, 0, status.size.width, status.size.height), new Rect(0, 0, 60, 80),
                tile, null);
        assertEquals(Color.RED, tile.getPixel(30, 40));
    }

    /**
     * Returns the indexes of the pages now shown; tests read element 0, the first shown page.
     */
    private List<Integer> pages() {
        return viewer.pageView.pagerView.getCurrentPageIndexes();
    }

    /**
     * Returns the dialog of the last fragment in the fragment manager's list; it fails with a
     * NullPointerException when there are no fragments and a ClassCastException when the last one
     * is not a DialogFragment.
     */
    private Dialog topDialog() {
        Fragment last = null;
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            last = fragment;
        }
        return ((DialogFragment) last).getDialog();
    }

    /** Taps a list setting and picks the entry stored as value in its dialog. */
    private void choose(PreferenceFragmentCompat settings, int key, String value) {
        ListPreference preference = settings.findPreference(viewer.getString(key));
        preference.performClick();
        settle(3);
        ListView list = ((AlertDialog) topDialog()).getListView();
        // findIndexOfValue returns -1 for a value missing from the entry values, which makes the
        // adapter lookup fail.
        int index = preference.findIndexOfValue(value);
        // Passes the item's position as both position and id, as a real click on that row would.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        settle(3);
    }

    /**
     * One round idles the main looper for 100 ms and then sleeps 10 ms on the clock, so a round is
     * at least 100 ms of looper time.
     */
    private void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Drawing the decor view into a throwaway 10 by 10 canvas runs every view's draw code,
            // which Robolectric does not do by itself, so work done while drawing also progresses.
            viewer.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            SystemClock.sleep(10);
        }
    }

    /**
     * Down and up share one down time 50 ms apart, far under the 500 ms long-press timeout; the
     * ten settle rounds after it exceed the 300 ms double-tap timeout, so a waiting single-tap
     * handler also fires.
     */
    private void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(10);
    }

    /**
     * Two press-and-release pairs at the centre, each pressed 30 ms with a 60 ms gap, both within
     * the 300 ms double-tap timeout; each pair gets its own down time.
     */
    private void doubleTap(View v) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        }
        settle(10);
    }

    /** Two fingers moving apart vertically around the middle of v. */
    private void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action bits, so
        // the pointer down and up events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        v.dispatchTouchEvent(fingers(v, t, MotionEvent.ACTION_DOWN, 1, 20));
        v.dispatchTouchEvent(fingers(v, t, MotionEvent.ACTION_POINTER_DOWN | second, 2, 20));
        // Ten moves 16 ms apart widen the gap from 20 to 120 px on each side, so the finger
        // distance grows from 40 to 240 px.
        for (int m = 1; m <= 10; m++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(fingers(v, t, MotionEvent.ACTION_MOVE, 2, 20 + m * 10));
        }
        v.dispatchTouchEvent(fingers(v, t, MotionEvent.ACTION_POINTER_UP | second, 2, 120));
        v.dispatchTouchEvent(fingers(v, t, MotionEvent.ACTION_UP, 1, 120));
        settle(10);
    }

    /**
     * Builds an event with count pointers, ids 0 up to count - 1, on the vertical line through the
     * centre of v: pointer 0 sits spread above the centre and pointer 1 spread below. With count 1
     * only the upper finger exists. All events of a gesture share down, while the event time is
     * the current clock.
     */
    private static MotionEvent fingers(View v, long down, int action, int count, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = v.getWidth() / 2f;
            coords[i].y = v.getHeight() / 2f + (i == 0 ? -spread : spread);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
