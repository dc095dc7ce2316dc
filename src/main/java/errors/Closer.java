package errors;

import android.util.Log;

/**
 * Reports a failure that the caller recovers from.
 */
public final class Closer {

    public static void report(Throwable error) {
        Log.e("Closer", "ignored failure", error);
    }
}
