package errors;

/** A cached page image that cannot be read. */
public class PageReadException extends RenderException {
    public PageReadException(int code, String pageKey, Throwable cause) {
        super(code, pageKey, cause);
    }
}
