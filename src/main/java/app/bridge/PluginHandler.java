/*
 * Bundles several unrelated helpers in one class: the int kind picks the role, and the two Object
 * slots hold that role's state, which each instance method casts back to the type it expects.
 * Static helpers turn DeviceOrientation and SystemUiMode name strings into numeric codes and hash
 * strings to MD5 hex. Roles visible here include a disk cache (26) that writes into a temp
 * directory and renames into its parent, a little-endian reader over a reused 4-byte buffer (7), a
 * string-resource lookup (4), TreeMap page lookups (17), a pager fit-mode applier (18) and a
 * viewer-activity helper (27) that saves bookmark URIs and schedules a delayed action. Calling a
 * method on an instance built for another role ends in a ClassCastException or
 * NullPointerException from those casts.
 */
package app.bridge;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;
import android.view.animation.Animation;

import androidx.core.graphics.Insets;
import androidx.core.util.Preconditions;

import app.R;
import app.bookmarks.AnnotationStore;
import app.bookmarks.AnnotationStoreByType;
import app.dialog.MessagingUtils;
import app.model.BookmarkData;
import app.pager.FitMode;
import app.pager.PagerListener;
import app.pager.PagerView;
import app.pager.ScaleKey;
import app.platform2.DelayedAction;
import app.reader.page.BookViewAdapter;
import app.reader.page.PageOverlayView;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentSettings;

import constraintsolver.CommandType;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

public final class PluginHandler {
    public static PluginHandler cachedInstance;
    // Selects which role this instance plays; primary and secondary depend on it.
    public final int kind;
    /**
     * Typed as Object so one class can carry a File, Resources, TreeMap, byte buffer or other
     * object; methods cast it to whatever their kind's constructor stored.
     */
    public Object primary;
    public Object secondary;

    /**
     * Stores both slots exactly as given, with no per-kind setup; toString relies on this for kind
     * 9, where both slots must be Insets.
     */
    public PluginHandler(int kind, Object primary, Object secondary, boolean flag) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Same as the four-argument constructor, but the secondary object comes first in the argument
     * list.
     */
    public PluginHandler(Object secondary, int kind, Object primary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }


    /**
     * Kind 26: primary is the cache directory and secondary its ".tmp" subdirectory, so
     * writeStreamToFile can fill a temp file and then rename it within one parent. If mkdirs
     * fails, the later FileOutputStream throws FileNotFoundException.
     */
    public PluginHandler(File file) {
        this.kind = 26;
        this.primary = file;
        File file2 = new File(file, ".tmp");
        this.secondary = file2;
        file.mkdirs();
        file2.mkdirs();
    }

    public PluginHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                this.primary = new LongSparseArray<>();
                this.secondary = new PriorityQueue<>();
                return;
            case 7:
                // Kind 7: primary is the scratch buffer that readLittleEndianInt and
                // readLittleEndianShort overwrite on each call.
                this.primary = new byte[4];
                this.secondary = new byte[46];
                return;
            case 16:
                this.primary = new ArrayList<>();
                return;
            case 17:
                // Kind 17: findKeyByValue and getPageIndexForSpine both read primary, treating it
                // as a map from Integer keys to Integer values.
                this.primary = new TreeMap<>();
                this.secondary = new TreeMap<>();
                return;
            default:
                this.primary = new ReentrantLock();
                this.secondary = new LinkedHashMap<>();
                return;
        }
    }

    public PluginHandler(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                // Throws NullPointerException for a null context before any field is set.
                Preconditions.checkNotNull(context);
                Resources resources = context.getResources();
                this.primary = resources;
                // Kind 4 keeps the package that owns a known string resource, so
                // getResourceStringByName resolves names inside that package.
                this.secondary = resources.getResourcePackageName(R.string.define_global_css_variables);
                return;
            default:
                // Any other kind gets two annotation stores built with 0 and 1; insertBookmark
                // writes through the one in secondary.
                this.primary = new AnnotationStoreByType(context, 0);
                this.secondary = new AnnotationStoreByType(context, 1);
                return;
        }
    }

    public PluginHandler(Animation animation) {
        this.kind = 15;
        this.primary = animation;
        this.secondary = null;
    }

    /**
     * Kind 15 holds one of two shapes: an Animation in primary, or an AnimatorSet wrapping a
     * single Animator in secondary, with the other slot null.
     */
    public PluginHandler(Animator animator) {
        this.kind = 15;
        this.primary = null;
        AnimatorSet animatorSet = new AnimatorSet();
        this.secondary = animatorSet;
        animatorSet.play(animator);
    }

    /**
     * Kind 18: applyFitMode reads the pager view from secondary; primary starts as an empty
     * HashMap.
     */
    public PluginHandler(PagerView pagerView) {
        this.kind = 18;
        this.secondary = pagerView;
        this.primary = new HashMap();
    }

    /**
     * Kind 27: primary starts null and later caches the last URI written by saveBookmarkUri, so
     * the first call always writes.
     */
    public PluginHandler(BaseViewerActivity baseViewerActivity) {
        this.kind = 27;
        this.secondary = baseViewerActivity;
    }

    /**
     * Builds a bitmask from the array's names, then maps it to a code: an empty array gives -1, an
     * unknown name or a JSON error is rethrown unchecked, and repeated names change nothing
     * because OR is idempotent.
     */
    public static int parseDeviceOrientations(PluginHandler pluginHandler, JSONArray jSONArray) {
        try {
            String res;
            int res1 = 0;
            int res2 = 0;
            int index = 0;
            outer:
            while (index < jSONArray.length()) {
                String value = jSONArray.getString(index);
                for (int orientation : CommandType.values(4)) {
                    switch (orientation) {
                        case 1:
                            res = "DeviceOrientation.portraitUp";
                            break;
                        case 2:
                            res = "DeviceOrientation.portraitDown";
                            break;
                        case 3:
                            res = "DeviceOrientation.landscapeLeft";
                            break;
                        case 4:
                            res = "DeviceOrientation.landscapeRight";
                            break;
                        default:
                            throw null;
                    }
                    if (res.equals(value)) {
                        // The matched constant's ordinal selects the bit: 0→1, 1→4, 2→2, 3→8.
                        switch (CommandType.ordinal(orientation)) {
                            case 0:
                                res2 |= 1;
                                break;
                            case 1:
                                res2 |= 4;
                                break;
                            case 2:
                                res2 |= 2;
                                break;
                            case 3:
                                res2 |= 8;
                                break;
                        }
                        // res1 keeps the mask after the first match, which is the first listed
                        // orientation's bit; it is the fallback for combinations without a direct
                        // code.
                        if (res1 == 0) {
                            res1 = res2;
                        }
                        index++;
                        continue outer;
                    }
                }
                throw new NoSuchFieldException("No such DeviceOrientation: " + value);
            }
            if (res2 == 0) {
                return -1;
            }
            // Direct codes exist for masks 2, 4, 5, 8, 10, 11 and 15. For example, entries with
            // ordinals 2 and 0 give mask 3, which uses the fallback: if the first entry was
            // ordinal 2, res1 is 2 and the result is 0. Mask 1 falls to the default and returns 1.
            switch (res2) {
                case 11:
                    return 2;
                case 15:
                    return 13;
                case 5:
                    return 12;
                case 4:
                    return 9;
                case 8:
                    return 8;
                case 10:
                    return 11;
                case 2:
                    return 0;
                case 3:
                case 6:
                case 7:
                case 9:
                case 12:
                case 13:
                case 14:
                    switch (res1) {
                        case 2:
                            return 0;
                        case 4:
                            return 9;
                        case 8:
                            return 8;
                        default:
                            return 1;
                    }
                default:
                    return 1;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns 1, 2 or 3 for the constants with ordinals 0 to 2 and 4 for any other match. A string
     * with no match, including null, raises NoSuchFieldException, thrown unchecked.
     */
    public static int parseSystemUiMode(PluginHandler pluginHandler, String str) {
        try {
            String res;
            for (int mode : CommandType.values(4)) {
                switch (mode) {
                    case 1:
                        res = "SystemUiMode.leanBack";
                        break;
                    case 2:
                        res = "SystemUiMode.immersive";
                        break;
                    case 3:
                        res = "SystemUiMode.immersiveSticky";
                        break;
                    case 4:
                        res = "SystemUiMode.edgeToEdge";
                        break;
                    default:
                        throw null;
                }
                if (res.equals(str)) {
                    switch (CommandType.ordinal(mode)) {
                        case 0:
                            return 1;
                        case 1:
                            return 2;
                        case 2:
                            return 3;
                        default:
                            return 4;
                    }
                }
            }
            throw new NoSuchFieldException("No such SystemUiMode: " + str);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * getBytes uses the platform default charset. The 16-byte digest becomes 32 lowercase hex
     * characters, high nibble first.
     */
    public static String md5Hex(String data) {
        byte[] bArr = data.getBytes();
        byte[] digest;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digest = md5.digest(bArr);
        } catch (NoSuchAlgorithmException e) {
            // Standard Java platforms must provide MD5, so this branch is treated as impossible.
            throw new AssertionError(e);
        }
        char[] out = new char[digest.length * 2];
        int position = 0;
        for (byte byteVal : digest) {
            int next = position + 1;
            char[] hexChars = "0123456789abcdef".toCharArray();
            // The shift sign-extends a negative byte, so the mask keeps only the nibble: byte 0xAF
            // (-81) yields 'a' and then 'f'.
            out[position] = hexChars[(byteVal >> 4) & 15];
            position = next + 1;
            out[next] = hexChars[byteVal & 15];
        }
        return new String(out);
    }

    /**
     * Skips the database when uri equals the cached one. REPLACE means a row that conflicts on a
     * unique key is overwritten rather than duplicated.
     */
    public void saveBookmarkUri(String contentKey, String uri) {
        BaseViewerActivity baseViewerActivity = (BaseViewerActivity) secondary;
        String str = (String) primary;
        if (str != null && str.equals(uri)) {
            return;
        }
        baseViewerActivity.getClass();
        SQLiteDatabase db = (SQLiteDatabase) ((AnnotationStoreByType) baseViewerActivity.sharedHelper.secondary).target;
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_key", contentKey);
        contentValues.put("uri", uri);
        db.replace("auto_bookmark", null, contentValues);
        db.setTransactionSuccessful();
        db.endTransaction();
        // The cache is updated only after a commit; if replace throws, primary keeps the old value
        // and the next call retries.
        primary = uri;
    }

    /**
     * Writes one row from the bookmark's five fields inside a transaction. Android's insert
     * reports a constraint conflict by returning -1 instead of throwing.
     */
    public void insertBookmark(BookmarkData bookmarkData) {
        AnnotationStore annotationStore = (AnnotationStoreByType) this.secondary;
        annotationStore.getClass();
        String contentKey = bookmarkData.contentKey;
        String id = bookmarkData.id;
        String uri = bookmarkData.uri;
        String memo = bookmarkData.memo;
        String creationDate = bookmarkData.creationDate;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) annotationStore.target;
        sQLiteDatabase.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_key", contentKey);
        contentValues.put("id", id);
        contentValues.put("uri", uri);
        contentValues.put("memo", memo);
        contentValues.put("creation_date", creationDate);
        sQLiteDatabase.insert("bookmark", null, contentValues);
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
    }

    /**
     * Scans keys in ascending order and returns the first whose value equals the argument, so it
     * inverts getPageIndexForSpine. With {1→1, 2→5, 3→9}, value 5 gives 2 and value 7 gives the
     * fallback 1.
     */
    public int findKeyByValue(int value) {
        TreeMap treeMap = (TreeMap) this.primary;
        for (Integer key : (Set<Integer>) treeMap.keySet()) {
            Integer val = (Integer) treeMap.get(key);
            if (val != null && val == value) {
                return key;
            }
        }
        return 1;
    }

    public int getPageIndexForSpine(int spineIndex) {
        // primary maps each spine index (1-based) to its page number; an unknown index gives page 1.
        Integer page = (Integer) ((TreeMap) this.primary).get(spineIndex);
        return page != null ? page : 1;
    }

    public void onCancel() {
        // Methods that read secondary afterwards see null.
        this.secondary = null;
    }

    public String getResourceStringByName(String name) {
        Resources resources = (Resources) this.primary;
        String packageName = (String) this.secondary;
        int identifier = resources.getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 when no string of that name exists in the package, so a missing
        // name gives null rather than an exception.
        return identifier == 0 ? null : resources.getString(identifier);
    }

    /**
     * Does nothing until the pager has a scroll listener. FIT_WIDTH sets only showFirst,
     * FIT_HEIGHT only showSecond, and any other mode clears both.
     */
    public void applyFitMode(ScaleKey scaleKey) {
        PagerListener listener = ((PagerView) this.secondary).accessScrollListener;
        if (listener == null) return;

        String key = scaleKey.key;
        FitMode mode = scaleKey.fit;
        boolean fitWidth = (mode == FitMode.FIT_WIDTH);
        boolean fitHeight = (mode == FitMode.FIT_HEIGHT);

        PageOverlayView overlayView = ((BookViewAdapter) listener).target.pageOverlay;

        // 상태 플래그 업데이트
        overlayView.shown = false;
        overlayView.drawingEnabled = overlayView.dirtyDrawables.add(key);
        overlayView.showFirst = fitWidth;
        overlayView.showSecond = fitHeight;

        // The flags must be set before layout, and invalidate follows so the redraw uses the new
        // layout.
        overlayView.layoutDrawables();

        // 화면 다시 그리기
        overlayView.invalidate();
    }

    @Override
    public String toString() {
        // Only kind 9 prints its slots, as the lower and upper Insets.
        return this.kind != 9 ? super.toString() : "Bounds{lower=" + ((Insets) this.primary) + " upper=" + ((Insets) this.secondary) + "}";
    }

    /**
     * Fills the kind-7 buffer and assembles the bytes low byte first. A read that returns anything
     * but 4 bytes becomes EOFException.
     */
    public long readLittleEndianInt(BufferedInputStream in) throws EOFException {
        try {
            byte[] buffer = (byte[])this.primary;
            if (in.read(buffer, 0, 4) != 4) {
                throw new EOFException("in ZipEntry.readIntLE(InputStream)");
            } else {
                // The int result can be negative, so the mask widens it to an unsigned long: bytes
                // 01 00 00 80 give 0x80000001, which is 2147483649.
                return (buffer[0] & 255 | (buffer[1] & 255) << 8 | (buffer[2] & 255) << 16 | (buffer[3] & 255) << 24) & 4294967295L;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public int readLittleEndianShort(InputStream inputStream) throws EOFException {
        try {
            byte[] buffer = (byte[]) this.primary;
            if (inputStream.read(buffer, 0, 2) != 2) {
                throw new EOFException("in ZipEntry.readShortLE(InputStream)");
            } else {
                // Gives 0 to 65535, low byte first: bytes 0x34 0x12 give 0x1234 = 4660.
                return 0 | (int)((long)((buffer[0] & 255) << 0) & 4294967295L)
                        | (int)((long)((buffer[1] & 255) << 8) & 4294967295L);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * (Disk) Save the input stream to a file with name based on url
     *
     * @param url          url that content of input stream download from. Use it as a key field
     * @param inputStream  input stream to save to a file
     * @param buffer       use this buffer to read data from input stream to write to file, if buffer
     *                     == null, we will use buffer with size 4096
     * @param cancelled    if this parameter != null, copying stops once it is set
     * @return true if the file was moved into place, false if copying was cancelled or the move failed
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public boolean writeStreamToFile(String url, InputStream inputStream, byte[] buffer, AtomicBoolean cancelled) throws IOException {
        // The MD5 of the URL gives a fixed-length name, so the same URL always maps to the same
        // temp and final file.
        String filename = md5Hex(url);

        File tempFile = new File((File) this.secondary, filename);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tempFile);
            if (buffer == null) {
                buffer = new byte[4096];
            }
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                // Checked after each read and before that chunk is written. A cancelled copy
                // leaves its partial file in the temp directory.
                if (cancelled != null && cancelled.get()) {
                    return false;
                }
                outputStream.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed on every path, including cancellation and errors, so the
            // caller must not reuse inputStream.
            MessagingUtils.closeQuietly(inputStream);
            MessagingUtils.closeQuietly(outputStream);
        }

        File finalFile = new File((File) this.primary, filename);
        // The rename happens only after the output stream is closed, so the cache directory gets a
        // complete file.
        return tempFile.renameTo(finalFile);
    }

    // Runs the action now, or after the given delay when it is positive.
    public void runAfterDelay(long delayMs) {
        // Returns quietly if the activity has no viewer settings yet. A positive delay posts the
        // action to the activity's main handler; zero or a negative value runs it on the caller's
        // thread.
        BaseViewerActivity root = (BaseViewerActivity) this.secondary;
        ContentSettings settings = root.viewerParams;
        if (settings == null) return;

        DelayedAction action = new DelayedAction(this, 7, settings);

        if (delayMs > 0) {
            root.mainHandler.postDelayed(action, delayMs);
        } else {
            action.run();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original exception propagates unchanged.
        // Callers write "throw sneakyThrow(...)" so the compiler sees that the method never
        // returns normally.
        throw (T) thrown;
    }
}
