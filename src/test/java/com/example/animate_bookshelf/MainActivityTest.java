/*
 * Checks MainActivity's method channels by calling them as Dart does, through the engine's Dart
 * executor. The call helper turns each Result into one string: "success " plus the value, the
 * error code alone, or "not implemented". Tests therefore compare plain strings. setUp builds a
 * fresh activity for every test.
 */
package com.example.animate_bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The method channels as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * The callback runs within callFromDart, so answer[0] is set by the time it returns; it stays
     * null if no callback ran.
     */
    private String call(String channel, String method, Object arguments) {
        String[] answer = new String[1];
        dart.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override public void success(Object result) { answer[0] = "success " + result; }
            @Override public void error(String code, String message, Object details) { answer[0] = code; }
            @Override public void notImplemented() { answer[0] = "not implemented"; }
        });
        return answer[0];
    }

    @Test
    public void getVersionAnswersTheVersionName() {
        assertEquals("success 1.0.0", call(MainActivity.APP_CHANNEL, "getVersion", null));
        // openCgv is not implemented on the app channel.
        assertEquals("not implemented", call(MainActivity.APP_CHANNEL, "openCgv", null));
    }

    @Test
    public void badArgumentsAnswerTheirErrorCodeAndOpenNothing() {
        Map<String, Object> args = new HashMap<>();
        args.put("key", "b1");
        // Three argument sets each get ERROR_CODE_00000: a key alone, a contentType given as the
        // string "0", and a direction of 7. The same arguments sent through openCgvOnline get
        // ERROR_CODE_10000.
        assertEquals("ERROR_CODE_00000", call(MainActivity.VIEWER_CHANNEL, "openCgv", args));
        args.put("path", "/tmp/none.epub");
        args.put("contentType", "0");
        assertEquals("ERROR_CODE_00000", call(MainActivity.VIEWER_CHANNEL, "openCgv", args));
        args.put("contentType", 1);
        args.put("forceVertical", false);
        args.put("direction", 7);
        assertEquals("ERROR_CODE_00000", call(MainActivity.VIEWER_CHANNEL, "openCgv", args));
        assertEquals("ERROR_CODE_10000", call(MainActivity.VIEWER_CHANNEL, "openCgvOnline", args));
        // None of the four rejected calls started an activity.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownMethodIsNotImplementedAndCloseViewerAnswersZero() {
        assertEquals("not implemented", call(MainActivity.VIEWER_CHANNEL, "openSomething", null));
        // closeViewer answers 0 here with no viewer open.
        assertEquals("success 0", call(MainActivity.VIEWER_CHANNEL, "closeViewer", null));
    }
}
