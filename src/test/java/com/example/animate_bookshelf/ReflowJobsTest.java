/*
 * Drives the reflowable-book viewer. open sends openCtg with a per-test key and a path over
 * MainActivity's viewer channel, then starts SimpleCpvActivity from the resulting intent. It also
 * creates the window's surface through Surfaces and keeps the PagedSurfaceView that every test
 * reads. Native graphics mode makes drawing real, so Surfaces.picture yields page pixels that
 * hasMarkerColor can inspect. touch sends a whole gesture to the decor view and then settles.
 * settle only advances the paused looper, while waitFor also sleeps in real time for work on other
 * threads.
 */
package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.R;
import app.dialog.MessagingUtils;
import app.model.MarkerData;
import app.reader2.BaseViewerActivity;
import app.testing.Books;
import app.testing.Surfaces;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.welvimex.android.mars.core.PagedSurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A reflowable book opened with openCtg through the viewer channel as Dart opens it, then used as a reader does. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReflowJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    // Each test its own book key: the reading position and markers are kept per key in a database that outlives a test.
    @Rule
    public org.junit.rules.TestName name = new org.junit.rules.TestName();

    /**
     * Both fields are set by open and used by every helper and test after it.
     */
    private SimpleCpvActivity viewer;
    private PagedSurfaceView surface;

    private void open() throws Exception {
        // Three chapter texts give a three-page book, as the first test checks.
        open(Books.reflowEpub(folder.newFile("reflow.epub"), "A Reflowable Book", "Ann Author",
                "It was a bright cold day in April.", "The second chapter begins here.", "A third chapter ends it."));
    }

    private void open(File book) throws Exception {
        Map<String, Object> args = new HashMap<>();
        // The test's method name, which is also the key the marker tests query the database with.
        args.put("key", name.getMethodName());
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
        viewer = Robolectric.buildActivity(SimpleCpvActivity.class, intent).setup().visible().get();
        settle();
        Surfaces.create(viewer.getWindow().getDecorView());
        settle();
        surface = viewer.pageView.pagedSurfaceView;
    }

    /**
     * Thirty rounds of 100 ms give three seconds of looper time with no real sleep, so unlike
     * waitFor it does not wait on other threads.
     */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the looper until the condition holds: the book's page loader works on its own thread. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time plus 20 ms of real sleep. It returns silently if
        // the condition never holds, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A touch at (x, y): a tap, a swipe by dx, or a long press when held. */
    private void touch(float x, float y, float dx, boolean held) {
        View decor = viewer.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves are sent only for a swipe: eight steps of dx/8, each after 16 ms of looper time.
        for (int m = 1; dx != 0 && m <= 8; m++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * m / 8, y, 0));
        }
        // Time held before the up: 800 ms for a long press, which is longer than Android's default
        // long-press timeout. A tap holds for 50 ms, and a swipe waits 16 ms after its last move.
        ShadowLooper.idleMainLooper(held ? 800 : dx == 0 ? 50 : 16, TimeUnit.MILLISECONDS);
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y, 0));
        settle();
    }

    @Test
    public void openCtgShowsTheFirstPageWithTitleAndAuthor() throws Exception {
        open();
        // Three chapters give three pages. The toolbar shows the book's title and author, and the
        // first page has a drawn picture.
        assertEquals(3, surface.getPageCount());
        assertEquals(0, surface.getFocusedPage());
        assertEquals("A Reflowable Book", String.valueOf(viewer.toolbar.getTitle()));
        assertEquals("Ann Author", String.valueOf(viewer.toolbar.getSubtitle()));
        assertNotNull(Surfaces.picture(surface));
    }

    @Test
    public void sideTapsAndSwipesTurnPages() throws Exception {
        open();
        // Pages turn left to right here. A tap at x 300 goes to page 1, a swipe from 260 by -200
        // goes to page 2, a swipe from 60 by +200 returns to 1, and a tap at x 20 returns to 0.
        touch(300, 235, 0, false);
        assertEquals(1, surface.getFocusedPage());
        touch(260, 235, -200, false);
        assertEquals(2, surface.getFocusedPage());
        touch(60, 235, 200, false);
        assertEquals(1, surface.getFocusedPage());
        touch(20, 235, 0, false);
        assertEquals(0, surface.getFocusedPage());
    }

    /** Long-presses the first word's neighbour on the first page; the selection popup shows. */
    private void selectWord() {
        // The press at (40, 35) falls on the first line, "It was a bright cold day in April."
        touch(40, 35, 0, true);
        assertTrue(surface.selectionState.shown);
        assertEquals(View.VISIBLE, viewer.contentContainer.getVisibility());
    }

    /**
     * Scans the top-left width-by-height region for a pixel with red above 200 and blue below 180.
     * White (255, 255, 255) fails on blue and dark text fails on red, while yellow (255, 255, 0)
     * passes.
     */
    private static boolean hasMarkerColor(Bitmap page, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = page.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.blue(pixel) < 180) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void colourButtonSavesAMarkerDrawnAgainAndDeletedByTappingIt() throws Exception {
        open();
        selectWord();
        // The yellow button saves one marker under this test's key. waitFor polls until the
        // database holds it, and by then the popup's container is hidden.
        viewer.findViewById(R.id.marker_yellow).performClick();
        waitFor(() -> viewer.databaseHelper.listMarkers(name.getMethodName()).size() == 1);
        settle();
        assertEquals(View.INVISIBLE, viewer.contentContainer.getVisibility());
        List<MarkerData> markers = viewer.databaseHelper.listMarkers(name.getMethodName());
        assertEquals(1, markers.size());
        // The marker's text must be part of the selected opening words.
        assertTrue("It was a bright".contains(markers.get(0).text));
        // Turning forward and back redraws page 0, whose top 160 by 60 pixels must now show the
        // marker colour.
        touch(300, 235, 0, false);
        touch(20, 235, 0, false);
        assertEquals(0, surface.getFocusedPage());
        assertTrue(hasMarkerColor(Surfaces.picture(surface), 160, 60));

        // A plain tap on the marked word opens the delete dialog. Confirming it removes the marker
        // from the database and its colour from the redrawn page.
        touch(40, 35, 0, false);
        DialogFragment dialog = (DialogFragment) viewer.getSupportFragmentManager()
                .findFragmentByTag(MessagingUtils.classPrefixed(BaseViewerActivity.DIALOG_DELETE_MARKER));
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> viewer.databaseHelper.listMarkers(name.getMethodName()).isEmpty());
        settle();
        assertTrue(viewer.databaseHelper.listMarkers(name.getMethodName()).isEmpty());
        assertTrue(!hasMarkerColor(Surfaces.picture(surface), 160, 60));
    }

    @Test
    public void copyAndWebSearchTakeTheSelectedWord() throws Exception {
        open();
        selectWord();
        viewer.findViewById(R.id.selection_copy).performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        // The clip must be a non-empty part of the opening words.
        assertTrue(copied, !copied.isEmpty() && "It was a bright".contains(copied));
        // A second long press selects the word again. Web search then starts an ACTION_VIEW whose
        // q parameter equals the copied text.
        selectWord();
        viewer.findViewById(R.id.selection_web_search).performClick();
        settle();
        android.content.Intent search = org.robolectric.Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, search.getAction());
        assertEquals(copied, search.getData().getQueryParameter("q"));
    }

    @Test
    public void searchGoesToNextAndPreviousHitsAndCloses() throws Exception {
        open();
        viewer.showMenu(false);
        // With the menu shown, the toolbar's search item opens the footer that holds the search
        // field.
        assertTrue(viewer.toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0));
        settle();
        assertEquals(View.VISIBLE, viewer.footerContainer.getVisibility());
        EditText field = viewer.findViewById(R.id.search_text);
        field.setText("chapter");
        // Editor action 0 submits "chapter". The first chapter lacks the word, so the first hit is
        // page 1, "The second chapter begins here."; next goes to page 2 and previous returns to
        // 1.
        field.onEditorAction(0);
        settle();
        assertEquals(1, surface.getFocusedPage());
        viewer.findViewById(R.id.search_next).performClick();
        settle();
        assertEquals(2, surface.getFocusedPage());
        viewer.findViewById(R.id.search_previous).performClick();
        settle();
        assertEquals(1, surface.getFocusedPage());
        viewer.findViewById(R.id.search_close).performClick();
        settle();
        // Closing the search clears searchQuery and hides the footer.
        assertNull(viewer.searchQuery);
        assertTrue(viewer.footerContainer.getVisibility() != View.VISIBLE);
    }

    @Test
    public void linksAskBeforeTheBrowserToastOtherSchemesAndJumpBackFromTheirChapter() throws Exception {
        // Only ch1 has links: an in-book one to ch3, an https one and a gopher one. LinkedHashMap
        // keeps the chapter order, so ch3 becomes page 2.
        Map<String, String> pages = new LinkedHashMap<>();
        pages.put("ch1.xhtml", "<p>Fog. <a href=\"ch3.xhtml\">Skip to the storm</a>. <a href=\"https://example.org/tides\">"
                + "Tide tables</a>. <a href=\"gopher://old.example/1\">Old archive</a>.</p>");
        pages.put("ch2.xhtml", "<p>Rain.</p>");
        pages.put("ch3.xhtml", "<p>The storm breaks.</p>");
        open(Books.epub(folder.newFile("links.epub"), "Links", "Ann Author", false, false, pages, new LinkedHashMap<>()));
        // The line reads "Fog. Skip to the storm. Tide tables. Old" and "archive." wraps to the next.
        touch(215, 35, 0, false);
        ((AlertDialog) ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag(MessagingUtils
                .classPrefixed(BaseViewerActivity.DIALOG_EXTERNAL_LINK))).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent browser = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/tides", browser.getDataString());
        // (35, 55) lands on the wrapped "archive.". Its gopher link is not opened; a toast names
        // the link instead.
        touch(35, 55, 0, false);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gopher://old.example/1"));
        // (100, 35) lands on "Skip to the storm", which jumps to ch3 and enables jump back, and
        // jump back returns to page 0.
        touch(100, 35, 0, false);
        assertEquals(2, surface.getFocusedPage());
        View jumpBack = viewer.findViewById(R.id.button_jump_back);
        assertTrue(jumpBack.isEnabled());
        jumpBack.performClick();
        settle();
        assertEquals(0, surface.getFocusedPage());
    }

    @Test
    public void closingTheBookWhenItsCacheCannotBeWrittenStillClosesIt() throws Exception {
        open();
        // Waits for the cache data so the viewer's cache file path can be resolved.
        waitFor(() -> viewer.pageView.getCacheData() != null);
        // A directory now sits at the cache file's path, so the file cannot be written there;
        // mkdirs returning true shows the directory was new. onDestroy must still drop
        // bookContent.
        assertTrue(app.reader2.CacheFiles.resolveCacheFile(viewer, viewer.viewerParams).mkdirs());
        viewer.onDestroy();
        assertNull(viewer.bookContent);
    }
}
