/*
 * Holds the current ContentSettings in static state, saves them to a file in the app's files
 * directory and pushes them to each registered BookLoader. publish must run on the main thread. It
 * sets params first, writes them to a temporary file, renames that file over the data file, and
 * then notifies listeners in list order.
 */
package app.reader2;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import errors.Closer;

/**
 * Stores the current content settings and reports them to listeners.
 */
public abstract class ContentPublisher {
    /**
     * Every entry must be a BookLoader, since publish casts each one without checking.
     */
    public static final ArrayList listeners = new ArrayList<>();
    public static ContentSettings params;

    /**
     * Sets content and notifies listeners.
     *
     * @param context the context
     * @param params  the parameters to process
     * @throws IllegalStateException if invoked from threads other than the main thread
     */
    public static void publish(Context context, ContentSettings params) {

        checkMainThread();

        ContentPublisher.params = params;
        // Writing to a temporary file first means the data file is replaced only after a complete
        // write succeeds.
        File tmp = new File(context.getFilesDir(), "jp.welvimex.android.publus.viewer.ContentPublisher_data.tmp");

        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(tmp))) {
            oos.writeObject(ContentPublisher.params);
        } catch (NotSerializableException e) {
            // At this point params has already been replaced and no listener has been told.
            throw new IllegalArgumentException("Not Serializable params.");
        } catch (IOException e) {
            Closer.report(e);
            // Other IO errors are reported and the rename is skipped, but listeners are still
            // notified of the new settings.
            tmp = null;
        }
        if (tmp != null) {
            tmp.renameTo(new File(context.getFilesDir(), "jp.welvimex.android.publus.viewer.ContentPublisher_data"));
        }

        ArrayList listeners = ContentPublisher.listeners;
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            BookLoader p = (BookLoader) listeners.get(i);
            p.switchBook(ContentPublisher.params, null);
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "ContentPublisher must be invoked from the main thread.");
        }
    }
}
