package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.bookmark.BookmarkFragment;
import app.bookmarks.AppConfigUtils;
import app.testing.Books;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** Bookmarks, the contents panel and the thumbnail strip of a fixed-layout book, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class BookmarkJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SimpleCpvActivity viewer;

    @Before
    public void forgetDatabase() {
        // The database is cached in a static; Robolectric closes it after each test.
        AppConfigUtils.database = null;
        AppConfigUtils.openCount = 0;
    }

    private void open(File book) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Map<String, Object> args = new HashMap<>();
        args.put("key", "b1");
        args.put("path", book.getPath());
        args.put("contentType", 0);
        args.put("forceVertical", false);
        main.getFlutterEngine().getDartExecutor().callFromDart(MainActivity.VIEWER_CHANNEL, "openCgv", args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { }
                    @Override public void error(String code, String message, Object details) { }
                    @Override public void notImplemented() { }
                });
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        viewer = Robolectric.buildActivity(SimpleCpvActivity.class, intent).setup().visible().get();
        settle();
    }

    private void settle() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            viewer.getWindow().getDecorView().draw(new Canvas(bitmap));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void menu(int id) {
        Toolbar toolbar = viewer.toolbar;
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private void click(int id) {
        viewer.findViewById(id).performClick();
        settle();
    }

    private int page() {
        return (Integer) viewer.pageView.pagerView.getCurrentPageIndexes().get(0);
    }

    @Test
    public void bookmarkAddedFromTheToolbarIsListedJumpedToEditedAndDeleted() throws Exception {
        open(Books.fixedLayoutEpub(folder.newFile("fixed.epub"), 4, false));
        System.out.println("DBG page " + page() + " session " + viewer.sessionId);
        View v = viewer.pageView;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        settle();
        menu(R.id.menu_add_bookmark);
        click(R.id.button_next);
        System.out.println("DBG page " + page() + " session " + viewer.sessionId);
        click(R.id.button_bookmarks);
        BookmarkFragment list = (BookmarkFragment) viewer.currentFragment;
        android.view.Menu m = viewer.toolbar.getMenu();
        System.out.println("DBG layoutreq decor " + viewer.getWindow().getDecorView().isLayoutRequested() + " tb " + viewer.toolbar.isLayoutRequested() + " amv " + viewer.toolbar.getChildAt(0).isLayoutRequested() + " vis " + viewer.toolbar.getVisibility() + " shown " + viewer.toolbar.isShown() + " attached " + viewer.toolbar.isAttachedToWindow());
        for (int i = 0; i < m.size(); i++) System.out.println("DBG menu " + m.getItem(i).getTitle() + " vis " + m.getItem(i).isVisible() + " en " + m.getItem(i).isEnabled());
        for (int i = 0; i < viewer.toolbar.getChildCount(); i++) { View c = viewer.toolbar.getChildAt(i); System.out.println("DBG tb child " + c + (c instanceof android.view.ViewGroup ? " n=" + ((android.view.ViewGroup) c).getChildCount() : "")); if (c instanceof android.view.ViewGroup) for (int j = 0; j < ((android.view.ViewGroup) c).getChildCount(); j++) { View d = ((android.view.ViewGroup) c).getChildAt(j); System.out.println("DBG   " + d + (d instanceof TextView ? " text=" + ((TextView) d).getText() + " color=" + Integer.toHexString(((TextView) d).getCurrentTextColor()) : "")); } }
        View row = (View) list.getView().findViewById(R.id.book_mark_title).getParent();
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        System.out.println("DBG count " + ((TextView) row.findViewById(R.id.book_mark_count)).getText());
        row.performClick();
        settle();
        System.out.println("DBG after jump page " + page() + " fragment " + viewer.currentFragment);
        click(R.id.button_bookmarks);
        list = (BookmarkFragment) viewer.currentFragment;
        row = (View) list.getView().findViewById(R.id.book_mark_title).getParent();
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.book_mark_edit).performClick();
        settle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("app.dialog.MessagingUtils_MEMO_EDIT");
        System.out.println("DBG dialog " + dialog + " " + viewer.getSupportFragmentManager().getFragments());
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        ((android.widget.EditText) alert.findViewById(R.id.proxy_list)).setText("my memo");
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        row = (View) list.getView().findViewById(R.id.book_mark_title).getParent();
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        System.out.println("DBG title " + ((TextView) row.findViewById(R.id.book_mark_title)).getText());
        row.findViewById(R.id.book_mark_item_check).performClick();
        settle();
        menu(R.id.menu_delete);
        dialog = (androidx.fragment.app.DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("app.dialog.MessagingUtils_DELETE_CONFIRM");
        System.out.println("DBG dialog " + dialog + " " + viewer.getSupportFragmentManager().getFragments());
        alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        System.out.println("DBG list " + list.bookmarkAdapter.getCurrentList());
    }
}
