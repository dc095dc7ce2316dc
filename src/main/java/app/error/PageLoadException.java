package app.error;

/** A page that could not be read. */
public class PageLoadException extends ResourceException {
    public PageLoadException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
