/*
 * Opens a generated EPUB through MainActivity's Flutter method channel and starts the viewer
 * activity it launches. It drives the viewer with real touch events and toolbar actions, checking
 * bookmarks and markers, the thumbnail strip, the contents panel, link jumps with jump back, and
 * ruby in contents labels. The looper is paused, so posted work runs only when settle idles it.
 * Every tap and menu action ends with settle, which also draws the window each round.
 */
package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.bookmark.BookmarkFragment;
import app.bookmarks.AppConfigUtils;
import app.testing.Books;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** The bookmark list, the contents panel and the thumbnail strip of a fixed-layout book, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookmarkJobsTest {
    /**
     * Holds the generated books; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The viewer activity of the current test, set by open.
     */
    private SimpleCpvActivity viewer;

    private void open() throws Exception {
        // Four fixed-layout pages, left to right, then a tap in the middle of the page before the
        // toolbar and buttons are used.
        open(Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 4, false));
        tap(viewer.pageView);
    }

    private void open(java.io.File book) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Map<String, Object> args = new HashMap<>();
        // "b1" is the content key that the marker row inserted in the first test refers to.
        args.put("key", "b1");
        args.put("path", book.getPath());
        args.put("contentType", 0);
        args.put("forceVertical", false);
        // Calls the viewer channel as Dart would, ignoring the result; the activity that
        // MainActivity starts in answer is captured below.
        main.getFlutterEngine().getDartExecutor().callFromDart(MainActivity.VIEWER_CHANNEL, "openCgv", args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { }
                    @Override public void error(String code, String message, Object details) { }
                    @Override public void notImplemented() { }
                });
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // The viewer is built from that intent, so it receives the book's key and path.
        viewer = Robolectric.buildActivity(SimpleCpvActivity.class, intent).setup().visible().get();
        settle();
    }

    /**
     * Each of the twenty rounds runs 100 ms of looper time, draws the decor view into a small
     * bitmap and sleeps 10 ms. That is about 2.2 s of clock time for loading, layout and drawing
     * to finish.
     */
    private void settle() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            viewer.getWindow().getDecorView().draw(new Canvas(bitmap));
            SystemClock.sleep(10);
        }
    }

    /** A tap in the window at the middle of the view. */
    private void tap(View view) {
        tap(view, 0.5f);
    }

    private void tap(View view, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // fy picks the fraction of the height: 0.5 is the centre, 0.1 a point in the top tenth.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * fy;
        View decor = viewer.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, with the up 50 ms later and the looper run between
        // them; the decor view routes them as real touches.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private void tap(int id) {
        tap(viewer.findViewById(id));
    }

    private void menu(int id) {
        viewer.toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /**
     * Dialogs are DialogFragments tagged "app.dialog.MessagingUtils_" plus a key, e.g. MEMO_EDIT
     * or DELETE_CONFIRM.
     */
    private AlertDialog dialog(String key) {
        return (AlertDialog) ((DialogFragment) viewer.getSupportFragmentManager()
                .findFragmentByTag("app.dialog.MessagingUtils_" + key)).getDialog();
    }

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, which is why every
        // action here is followed by settle.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int page() {
        // The first of the pager's current page indexes, zero-based.
        return (Integer) viewer.pageView.pagerView.getCurrentPageIndexes().get(0);
    }

    @Test
    public void bookmarkAddedFromTheToolbarIsListedJumpedToEditedAndDeleted() throws Exception {
        open();
        // Adds a bookmark on page index 0, before the tap on next moves to index 1.
        menu(R.id.menu_add_bookmark);
        ContentValues marker = new ContentValues();
        marker.put("content_key", "b1");
        marker.put("id", "m1");
        marker.put("format", 1);
        marker.put("type", "highlight");
        marker.put("text", "marked words");
        marker.put("color", 0xFFFFFF00);
        marker.put("range", "epubcfi(/6/2!/4/2,/1:0,/1:6)");
        // A highlight marker goes straight into the database under the same content key, to be
        // listed later in the markers tab.
        AppConfigUtils.database.insert("marker", null, marker);
        tap(R.id.button_next);
        tap(R.id.button_bookmarks);
        BookmarkFragment fragment = (BookmarkFragment) viewer.currentFragment;
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) fragment.getView().findViewById(R.id.section_list)).getChildAt(0);
        // The bookmark on page index 0 is labelled one-based as "p. 1"; tapping it jumps back from
        // page 1 and closes the panel.
        assertEquals("p. 1", ((TextView) row(list, 0).findViewById(R.id.book_mark_count)).getText().toString());
        tap(row(list, 0));
        assertEquals(0, page());
        assertNull(viewer.currentFragment);

        tap(R.id.button_bookmarks);
        fragment = (BookmarkFragment) viewer.currentFragment;
        list = (RecyclerView) ((android.view.ViewGroup) fragment.getView().findViewById(R.id.section_list)).getChildAt(0);
        // The edit button opens the MEMO_EDIT dialog, whose text field has the id proxy_list.
        tap(row(list, 0).findViewById(R.id.book_mark_edit));
        ((EditText) dialog("MEMO_EDIT").findViewById(R.id.proxy_list)).setText("my memo");
        dialog("MEMO_EDIT").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("my memo", ((TextView) row(list, 0).findViewById(R.id.book_mark_title)).getText().toString());
        // Checking the row and then choosing delete asks for DELETE_CONFIRM; confirming empties
        // both the adapter and the bookmark table.
        tap(row(list, 0).findViewById(R.id.book_mark_item_check));
        menu(R.id.menu_delete);
        dialog("DELETE_CONFIRM").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, fragment.bookmarkAdapter.getCurrentList().size());
        assertEquals(0, AppConfigUtils.database.query("bookmark", null, null, null, null, null, null).getCount());
        // The second tab of the tab strip lists markers, where the inserted highlight is the only
        // one.
        tap(((android.view.ViewGroup) ((android.view.ViewGroup) fragment.getView().findViewById(R.id.bookmark_tabs))
                .getChildAt(0)).getChildAt(1));
        assertEquals(1, fragment.markerAdapter.getCurrentList().size());
    }

    @Test
    public void thumbnailStripAndContentsJumpToTheChosenPage() throws Exception {
        open();
        RecyclerView strip = viewer.findViewById(R.id.thumbnail_preview);
        // Row 2 of the strip is page index 2, shown one-based as "3 / 4".
        tap(row(strip, 2));
        assertEquals(2, page());
        assertEquals("3 / 4", viewer.viewerControls.messageView.getText().toString());
        tap(R.id.button_toc);
        RecyclerView contents = viewer.currentFragment.getView().findViewById(R.id.panel_list);
        // Books labels nav entries "Chapter n" from 1, so row 1 is Chapter 2, page index 1.
        assertEquals("Chapter 2", ((TextView) row(contents, 1)).getText().toString());
        tap(row(contents, 1));
        assertEquals(1, page());
        assertNull(viewer.currentFragment);
    }

    @Test
    public void jumpBackReturnsAfterALink() throws Exception {
        Map<String, String> pages = new LinkedHashMap<>();
        Map<String, byte[]> images = new LinkedHashMap<>();
        for (int i = 1; i <= 4; i++) {
            images.put("page" + i + ".png", Books.png(600, 800, 0xFF202020 * i));
            // The top quarter of each page links to the third page.
            pages.put("page" + i + ".xhtml", "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
                    + " width=\"600\" height=\"800\"><image width=\"600\" height=\"800\" xlink:href=\"page" + i + ".png\"/>"
                    + "<a xlink:href=\"page3.xhtml\"><rect x=\"0\" y=\"0\" width=\"600\" height=\"200\"/></a></svg>");
        }
        open(Books.epub(folder.newFile("link.epub"), "Linked", "A", true, false, pages, images));
        // The page's link areas arrive from a worker: wait for them (bounded) before tapping one.
        app.pager.PagerView pager = viewer.pageView.pagerView;
        // Up to 50 settle rounds while no link is found at the tap point, a tenth of the way down
        // the middle of the pager.
        for (int i = 0; i < 50 && pager.pager.findLinkAt(pager.getWidth() / 2f, pager.getHeight() * 0.1f) == null; i++) {
            settle();
        }
        // 0.1 of 800 is 80, inside the 200-high link rectangle, so the tap follows the link to
        // page3, index 2.
        tap(viewer.pageView, 0.1f);
        assertEquals(2, page());
        // A second tap below the link area, at 0.7 of the height, before jump back is pressed.
        tap(viewer.pageView, 0.7f);
        tap(R.id.button_jump_back);
        assertEquals(0, page());
        // Jumping back also clears the stored history.
        assertNull(viewer.jumpHistoryUri);
    }

    @Test
    public void rubyReadingsOutsideTheContentsStayOutOfItsLabels() throws Exception {
        java.io.File book = Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 2, false);
        // Opening the zip as a file system lets nav.xhtml be rewritten in place; closing it writes
        // the archive back before the book is opened.
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(book.toPath())) {
            java.nio.file.Path nav = zip.getPath("OEBPS/nav.xhtml");
            // Adds a ruby heading before the list and gives the Chapter 2 entry the ruby base 章
            // with the reading しょう.
            java.nio.file.Files.writeString(nav, java.nio.file.Files.readString(nav)
                    .replace("<body>", "<body><h1><ruby>目<rt>もく</rt></ruby></h1>")
                    .replace(">Chapter 2<", "><ruby>章<rt>しょう</rt></ruby><"));
        }
        open(book);
        tap(viewer.pageView);
        tap(R.id.button_toc);
        RecyclerView contents = viewer.currentFragment.getView().findViewById(R.id.panel_list);
        // Only the ruby base stays in the label; the reading text is left out.
        assertEquals("章", ((TextView) row(contents, 1)).getText().toString());
    }
}
