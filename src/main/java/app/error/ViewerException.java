package app.error;

/** A viewer error with a numeric code (1 out of memory, 1001 file, 1500/1501 image, 999999 other ...). */
public class ViewerException extends Exception {
    public final int code;

    public ViewerException(int code, String message, Throwable cause) {
        super("code=" + code + (message != null ? ", " + message : ""), cause);
        this.code = code;
    }

    public ViewerException(int code, Throwable cause) {
        this(code, null, cause);
    }

    /** Out of memory (1) and read failures (1501) may pass on a second try. */
    public static boolean isRecoverable(int code) {
        return code == 1 || code == 1501;
    }
}
