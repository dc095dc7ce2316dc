package app.error;

/** A page whose content could not be decoded. */
public class ContentException extends ResourceException {
    public ContentException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
