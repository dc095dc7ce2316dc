/*
 * Drives the app's main activity inside Robolectric from a word list in the launch property,
 * acting as the Dart side of the Flutter engine. start splits the words into commands and hands
 * each one either to step, which fakes touches, typing, menu, dialog and back input on the top
 * window, or to call, which delivers a method call on one of the activity's channels and prints
 * its answer. After every command, settle runs the looper and keeps the activity stack in line, a
 * new toast is printed, and snapshot writes a numbered PNG. The stack, the picture counter and the
 * last toast are the state these methods share.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.testing.Books;

import com.example.animate_bookshelf.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): runs MainActivity under Robolectric and plays the Dart side. Not a test: `./start` runs it
 * with -Dlaunch="..." holding method calls (`openCgv key=b1 path=/tmp/book.epub contentType=0 forceVertical=false`,
 * `contentInfo.title=T` for a nested map) and steps (`tap X Y`, `press X Y` (long press), `type WORD` (into the focused field, then its action key), `swipe left|right|up|down`, `menu ITEM_ID_NAME`, `button positive|negative` (the dialog's),
 * `back`, `wait MS`; `books DIR` writes sample books there: fixed.epub, reflow.epub, images.zip). It prints each answer, each call Java makes to Dart, each toast and each intent for another app, and writes a PNG of the top window
 * after each step into target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppLauncher {
    /**
     * Step names and, at the same index in STEP_ARGS, how many following words each step takes:
     * tap and press take X and Y, back takes none, the rest take one.
     */
    private static final List<String> STEPS = Arrays.asList("tap", "swipe", "menu", "back", "wait", "books", "press", "type", "button");
    private static final int[] STEP_ARGS = {2, 1, 1, 0, 1, 1, 2, 1, 1};
    /**
     * Activities in start order, with the top being the one steps act on; the main activity is
     * pushed first, and settle only pops activities above it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Counter for the two-digit prefix of picture names, so the files sort in command order.
     */
    private int shot;
    /**
     * The toast already printed; it is compared by identity, so each new toast is reported once.
     */
    private android.widget.Toast toast;

    @Test
    public void start() throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(System.getProperty("launch", "").trim().split("\\s+")));
        // Splitting an empty or blank property yields one empty word, which is dropped here, so no
        // commands leaves only the start picture.
        words.removeIf(String::isEmpty);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        stack.push(main);
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        dart.setDartListener((channel, call) -> System.out.println("java -> dart: " + channel + " " + call.method
                + (call.arguments != null ? " " + call.arguments : "")));
        // Lets startup work and any activity the main one starts finish before the first picture.
        settle();
        snapshot("start");
        int i = 0;
        while (i < words.size()) {
            String word = words.get(i++);
            List<String> args = new ArrayList<>();
            // A step has a fixed word count; a method call has none and is bounded only by the
            // loop's other checks.
            int arity = STEPS.contains(word) ? STEP_ARGS[STEPS.indexOf(word)] : Integer.MAX_VALUE;
            // A step takes the next words as they come, but a call takes only words holding '=',
            // so a call ends at the first word without one, and that word becomes the next
            // command. Example: 'openCgv key=b1 contentType=0 tap 10 20' gives openCgv two
            // arguments and gives tap 10 and 20. A step near the end of the list can get fewer
            // words than its count, and its args.get then throws.
            while (i < words.size() && args.size() < arity && (STEPS.contains(word) || words.get(i).contains("="))) {
                args.add(words.get(i++));
            }
            // Any word that is not a step name is taken as a method name for the channels.
            if (STEPS.contains(word)) {
                step(word, args);
            } else {
                call(dart, word, args);
            }
            settle();
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            snapshot(word);
        }
    }

    /**
     * Builds an ordered map of typed arguments from key=value words and delivers it as a call from
     * Dart, printing both the call and the answer.
     */
    private void call(DartExecutor dart, String method, List<String> args) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (String arg : args) {
            // Splits at the first '=', so a value may itself hold '='.
            String key = arg.substring(0, arg.indexOf('=')), text = arg.substring(arg.indexOf('=') + 1);
            // An optional minus sign followed by digits becomes an Integer, and exactly true or
            // false becomes a Boolean; anything else stays a String. So contentType=0 gives 0,
            // forceVertical=false gives false, and path=/tmp/book.epub stays text. Digits beyond
            // the int range make Integer.valueOf throw NumberFormatException.
            Object value = text.matches("-?\\d+") ? (Object) Integer.valueOf(text)
                    : text.equals("true") || text.equals("false") ? (Object) Boolean.valueOf(text) : text;
            // A dotted key nests one level, split at the first dot. contentInfo.title=T and
            // contentInfo.author=A fill one inner map {title=T, author=A}, and a.b.c=1 puts the
            // key b.c into map a. If the outer key already holds a plain value, the cast to Map
            // fails.
            if (key.contains(".")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> inner = (Map<String, Object>) arguments.computeIfAbsent(
                        key.substring(0, key.indexOf('.')), k -> new LinkedHashMap<String, Object>());
                inner.put(key.substring(key.indexOf('.') + 1), value);
            } else {
                arguments.put(key, value);
            }
        }
        // Only getVersion goes to the app channel; every other method goes to the viewer channel.
        String channel = method.equals("getVersion") ? MainActivity.APP_CHANNEL : MainActivity.VIEWER_CHANNEL;
        System.out.println("dart -> java: " + channel + " " + method + " " + arguments);
        dart.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override public void success(Object result) { System.out.println("answer: success " + result); }
            @Override public void error(String code, String message, Object details) {
                System.out.println("answer: error " + code + " " + message);
            }
            @Override public void notImplemented() { System.out.println("answer: not implemented"); }
        });
    }

    private void step(String step, List<String> args) {
        Activity top = stack.peek().get();
        View decor = top.getWindow().getDecorView();
        System.out.println("step: " + step + " " + String.join(" ", args) + " on " + top.getClass().getSimpleName());
        switch (step) {
            case "tap":
                // Screen coordinates are moved into the dialog window by subtracting its centring
                // offset. On a 1233 px wide screen, a 1000 px dialog sits 116.5 px in, so a tap at
                // x 200 lands at 83.5 in the dialog.
                if (dialogWindow() != null) {
                    // A dialog is the top window, centred on the screen.
                    View window = dialogWindow();
                    touch(window, Float.parseFloat(args.get(0)) - (decor.getWidth() - window.getWidth()) / 2f,
                            Float.parseFloat(args.get(1)) - (decor.getHeight() - window.getHeight()) / 2f, 0, 0);
                    break;
                }
                // With no movement, touch holds the finger down for 50 ms before lifting.
                touch(decor, Float.parseFloat(args.get(0)), Float.parseFloat(args.get(1)), 0, 0);
                // A single tap is confirmed once the double-tap time has passed.
                ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getDoubleTapTimeout(),
                        java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            case "type": {
                // Types into the focused text field and ends with the keyboard's action key.
                View focus = (dialogWindow() != null ? dialogWindow() : decor).findFocus();
                if (focus instanceof android.widget.EditText) {
                    ((android.widget.EditText) focus).setText(args.get(0));
                    ((android.widget.EditText) focus).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                } else {
                    System.out.println("no text field has the focus");
                }
                break;
            }
            case "press": {
                // A long press: held past the long-press time.
                float x = Float.parseFloat(args.get(0)), y = Float.parseFloat(args.get(1));
                // Down and up share one down time and one position, so the gesture is a still
                // press held for the long-press timeout plus 100 ms.
                long down = SystemClock.uptimeMillis();
                decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100L,
                        java.util.concurrent.TimeUnit.MILLISECONDS);
                decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "swipe": {
                // A horizontal swipe covers 60% of the width and a vertical one half the height,
                // centred on the screen. On a 1233 px window, swipe left gives dx -739.8, starting
                // at x 986.4 and ending at 246.6. Any word other than left, right or up swipes
                // down.
                float w = decor.getWidth(), h = decor.getHeight(), dx = 0, dy = 0;
                switch (args.get(0)) {
                    case "left": dx = -w * 0.6f; break;
                    case "right": dx = w * 0.6f; break;
                    case "up": dy = -h * 0.5f; break;
                    default: dy = h * 0.5f;
                }
                touch(decor, w / 2 - dx / 2, h / 2 - dy / 2, dx, dy);
                break;
            }
            case "menu": {
                // The id is looked up by name in the activity's package and performed through the
                // first toolbar found; done is false when there is no toolbar or the menu does not
                // perform the id.
                int id = top.getResources().getIdentifier(args.get(0), "id", top.getPackageName());
                Toolbar toolbar = findToolbar(decor);
                boolean done = toolbar != null && toolbar.getMenu().performIdentifierAction(id, 0);
                System.out.println(done ? "menu item " + args.get(0) : "no menu item " + args.get(0));
                break;
            }
            case "button": {
                // The showing dialog's button: positive or negative.
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // Only a showing androidx AlertDialog is clicked, and any word but negative clicks
                // the positive button; otherwise the step does nothing.
                if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
                    ((androidx.appcompat.app.AlertDialog) dialog).getButton(args.get(0).equals("negative")
                            ? android.content.DialogInterface.BUTTON_NEGATIVE
                            : android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                }
                break;
            }
            case "back":
                // A showing dialog takes back before the activity does.
                if (dialogWindow() != null) {
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
                    break;
                }
                top.onBackPressed();
                break;
            case "books":
                try {
                    File dir = new File(args.get(0));
                    dir.mkdirs();
                    Books.fixedLayoutEpub(new File(dir, "fixed.epub"), 4, false);
                    Books.reflowEpub(new File(dir, "reflow.epub"), "A Reflowable Book", "Ann Author",
                            "It was a bright cold day in April.", "The second chapter begins here.");
                    Books.imageZip(new File(dir, "images.zip"), 4);
                    System.out.println("books written to " + dir);
                } catch (java.io.IOException e) {
                    // An IOException is rethrown unchecked, which ends the whole run.
                    throw new RuntimeException(e);
                }
                break;
            // Only wait reaches the default, since every other step name has its own case, so the
            // argument is milliseconds of looper time.
            default:
                ShadowLooper.idleMainLooper(Long.parseLong(args.get(0)), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns the latest dialog's window only while that dialog is showing, else null.
     */
    private static View dialogWindow() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /**
     * Depth-first search that returns the first Toolbar in child order, or null.
     */
    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sends a whole gesture under one down time: down at x,y, then for a swipe eight moves 16 ms
     * apart, each advancing a further eighth of dx,dy, then up at x+dx, y+dy. Example: a dx of
     * -739.8 moves the finger 92.5 px per step.
     */
    private static void touch(View decor, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int moves = dx == 0 && dy == 0 ? 0 : 8;
        for (int m = 1; m <= moves; m++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * m / moves, y + dy * m / moves, 0));
        }
        ShadowLooper.idleMainLooper(moves == 0 ? 50 : 16, java.util.concurrent.TimeUnit.MILLISECONDS);
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
    }

    /** Runs the main looper, starts the activities that were asked for and drops the finished ones. */
    private void settle() {
        // At most 50 rounds of 100 ms, which is five seconds of looper time. Each round handles
        // one thing and starts over; the loop ends at the first round with nothing left to do.
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // While Surfaces.create returns true, the round ends here, and nothing below is
            // handled.
            if (app.testing.Surfaces.create(stack.peek().get().getWindow().getDecorView())) continue;
            // The display: a window whose views asked for a frame is drawn, so scrolls advance in computeScroll.
            View window = stack.peek().get().getWindow().getDecorView();
            // For the first 20 rounds, drawing a dirty window starts another round. After that, a
            // window that keeps asking for frames no longer holds back starting or finishing
            // activities.
            if (window.isDirty() && window.getWidth() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
                if (round < 20) continue;
            }
            // Started intents are taken from the top activity first, then from the application.
            Intent next = Shadows.shadowOf(stack.peek().get()).getNextStartedActivity();
            if (next == null) next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // An intent for another app (the browser, a share sheet), as a device would hand it on.
                System.out.println("intent for another app: " + next.getAction() + " " + next.getDataString());
                continue;
            }
            if (next != null) {
                try {
                    // A class name that cannot be loaded is printed and skipped. Otherwise the
                    // current top is paused and stopped before the new activity is built with the
                    // intent and pushed.
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.peek().pause().stop();
                    // As ActivityThread does for a stopped activity (visible() shows it again).
                    stack.peek().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    stack.push(Robolectric.buildActivity(cls, next).setup().visible());
                    System.out.println("started " + cls.getSimpleName());
                } catch (ClassNotFoundException e) {
                    System.out.println("not started: " + next);
                }
                continue;
            }
            // A finishing top is popped only when another activity lies below it, so the main
            // activity is never removed. The activity below is then restarted, resumed and shown.
            if (stack.size() > 1 && stack.peek().get().isFinishing()) {
                System.out.println("finished " + stack.peek().get().getClass().getSimpleName());
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume().visible();
                continue;
            }
            break;
        }
    }

    private void snapshot(String name) throws Exception {
        View decor = stack.peek().get().getWindow().getDecorView();
        // A window that is not laid out has no size, so no picture is written and the counter does
        // not move.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        app.testing.Surfaces.draw(decor, new Canvas(bitmap));
        View dialog = dialogWindow();
        // The dialog is drawn over a translucent black wash, centred with the same offsets that
        // tap uses.
        if (dialog != null && dialog.getWidth() > 0) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // Pictures go under the launch.out property, target/start by default, named by counter and
        // command word: 00-start.png first, then 01-tap.png and so on.
        File png = new File(System.getProperty("launch.out", "target/start") + "/" + String.format("%02d-%s.png", shot++, name));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getPath());
    }
}
