package app.error;

/** A failure to open or read a book resource. */
public class ResourceException extends ViewerException {
    public ResourceException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public ResourceException(int code, Throwable cause) {
        super(code, null, cause);
    }

    /** Codes for which another attempt may succeed. */
    public static boolean isRetryable(int code) {
        return isRecoverable(code);
    }
}
