/*
 * Writes the message and stack trace to Android's error log under the tag "Mars".
 */
package logging;

import android.util.Log;

/** Logs a caught failure. */
public final class Treatment {
    private Treatment() {
    }

    public static void log(Throwable throwable, String message) {
        Log.e("Mars", message, throwable);
    }
}
