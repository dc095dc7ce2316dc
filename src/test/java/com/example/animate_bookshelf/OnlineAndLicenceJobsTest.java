/*
 * Covers viewer-channel jobs that go beyond a plain local file. One test fetches pages over HTTP
 * from a loopback server, one opens a book with a licence that ends in the error dialog, and one
 * sends a second openCgv while a viewer shows. call builds one MainActivity per test on first use
 * and reuses it afterwards. startViewer builds the viewer from the intent that call launched, and
 * waitFor pumps the paused looper until an asynchronous outcome holds. Publisher listeners are
 * cleared around each test so only the current test's viewer reacts to an open.
 */
package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialog.MessagingUtils;
import app.pager.PageLayout;
import app.pager.SlotController;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentPublisher;
import app.testing.Books;

import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

/** Online books, licensed books and a second open while the viewer shows, entered as Dart calls them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnlineAndLicenceJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Loopback HTTP server for page images; it stays null in tests that never start one.
     */
    private HttpServer server;
    /**
     * Built by the first call and kept, so a later openCgv reaches the same activity and engine.
     */
    private ActivityController<MainActivity> main;

    // Viewers of other tests are never destroyed; their publisher listeners would open these tests' books too.
    @Before
    @After
    public void dropOtherViewers() {
        ContentPublisher.listeners.clear();
    }

    @After
    public void tearDown() {
        // Stops with no delay; tests without a server skip this step.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Up to 200 rounds, each giving 100 ms of looper time and 25 ms of real sleep for background
     * threads, which is about 20 s of looper time in all. It returns the condition's final value
     * so the caller can assert it.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    private String call(String method, Map<String, Object> args) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        }
        String[] answer = new String[1];
        // The Result fires within callFromDart. answer[0] then holds "success " plus the value,
        // the error code, or "not implemented"; it is null if nothing answered.
        main.get().getFlutterEngine().getDartExecutor().callFromDart(MainActivity.VIEWER_CHANNEL, method, args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { answer[0] = "success " + result; }
                    @Override public void error(String code, String message, Object details) { answer[0] = code; }
                    @Override public void notImplemented() { answer[0] = "not implemented"; }
                });
        return answer[0];
    }

    /** Starts the viewer the bookshelf asked for and puts the bookshelf behind it. */
    private SimpleCpvActivity startViewer() {
        Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(intent);
        main.pause().stop();
        main.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        return Robolectric.buildActivity(SimpleCpvActivity.class, intent).setup().visible().get();
    }

    /**
     * The key is "b-" plus the file name, so a.epub and b.epub get different keys. No direction
     * entry is sent.
     */
    private static Map<String, Object> local(File book) {
        Map<String, Object> args = new HashMap<>();
        args.put("key", "b-" + book.getName());
        args.put("path", book.getPath());
        args.put("contentType", 0);
        args.put("forceVertical", false);
        return args;
    }

    @Test
    public void onlinePagesAreFetchedIntoTheCacheAndShown() throws Exception {
        // A thread-safe list, because the server's handler adds request paths on its own thread
        // while the test reads them.
        List<String> fetched = new CopyOnWriteArrayList<>();
        byte[] png = Books.png(60, 80, Color.RED);
        // Port 0 binds any free loopback port; the port actually bound is read back for baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 60 by 80 PNG with status 200, so only the requested paths tell
        // the pages apart.
        server.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        String spine = "";
        // Builds three comma-joined spine entries, the first being {'path':'b1/p1.png',...}. The
        // single quotes are swapped for double quotes below to make valid JSON.
        for (int i = 1; i <= 3; i++) {
            spine += (i > 1 ? "," : "") + "{'path':'b1/p" + i + ".png','linear':true,'width':60,'height':80}";
        }
        Map<String, Object> args = new HashMap<>();
        args.put("key", "b1");
        // The base URL ends in "/" and the spine paths have no leading slash, so page 1 is
        // requested as /b1/p1.png, the path checked below.
        args.put("baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        args.put("metadataJson", ("{'version':2,'s3_key':'b1/','page_count':3,'page_arrangement':'ccc',"
                + "'direction':'ltr','content_type':'fxl-epub','spine':[" + spine + "]}").replace('\'', '"'));
        // A fresh, empty cache folder, so the first page cannot already be cached.
        args.put("cacheDir", folder.newFolder("cache").getPath());
        args.put("contentType", 0);
        args.put("forceVertical", false);
        assertEquals("success 0", call("openCgvOnline", args));
        SimpleCpvActivity viewer = startViewer();
        // The first page is fetched after its first draw failed, then drawn: its base tile is in place (state 6).
        assertTrue(waitFor(() -> {
            // The pager or its sheet layout may not exist yet while the book loads, so their
            // absence counts as not done.
            if (viewer.pageView.pagerView == null || viewer.pageView.pagerView.getPager() == null) {
                return false;
            }
            for (PageLayout tile : viewer.pageView.pagerView.getPager().tiles) {
                for (SlotController slot : tile.items) {
                    if (slot.matchesId(0) && slot.host.state == 6) {
                        return true;
                    }
                }
            }
            return false;
        }));
        assertTrue(fetched.contains("/b1/p1.png"));
        // The page count of 3 comes from the metadata, although only the first page is required to
        // have been fetched.
        assertEquals(3, viewer.pageView.getTotalPageCount());
    }

    @Test
    public void licensedBookEndsInTheErrorDialogAndTheViewerFinishes() throws Exception {
        Map<String, Object> args = local(Books.fixedLayoutEpub(folder.newFile("licensed.epub"), 2, false));
        // Opening with a licence still answers "success 0". The failure shows up later in the
        // viewer as the dialog tagged DIALOG_ERROR_FINISH.
        args.put("licenseJson", "{\"data\":{\"key\":\"a2V5\"}}");
        assertEquals("success 0", call("openCgv", args));
        SimpleCpvActivity viewer = startViewer();
        String tag = MessagingUtils.classPrefixed(BaseViewerActivity.DIALOG_ERROR_FINISH);
        // The dialog appears asynchronously, so the test polls for it by tag. Pressing its
        // positive button then finishes the viewer.
        assertTrue(waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag(tag) != null));
        DialogFragment dialog = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(viewer::isFinishing));
    }

    @Test
    public void secondOpenReplacesTheBookAndTellsDart() throws Exception {
        List<String> toDart = new CopyOnWriteArrayList<>();
        assertEquals("success 0", call("openCgv", local(Books.fixedLayoutEpub(folder.newFile("a.epub"), 2, false))));
        // The listener is set after the first open, so it records only the methods sent to Dart
        // afterwards.
        main.get().getFlutterEngine().getDartExecutor().setDartListener((channel, call) -> toDart.add(call.method));
        SimpleCpvActivity viewer = startViewer();
        assertTrue(waitFor(() -> viewer.pageView.getTotalPageCount() == 2));
        // A second openCgv while the viewer shows still answers success. Dart receives exactly one
        // contentReplaced, no new activity starts, and the same viewer goes from 2 pages to 3.
        assertEquals("success 0", call("openCgv", local(Books.fixedLayoutEpub(folder.newFile("b.epub"), 3, false))));
        assertEquals("[contentReplaced]", toDart.toString());
        assertNull(Shadows.shadowOf(main.get()).getNextStartedActivity());
        assertTrue(waitFor(() -> viewer.pageView.getTotalPageCount() == 3));
    }
}
