package errors;

/** A cached page image that cannot be decoded. */
public class PageDecodeException extends RenderException {
    public PageDecodeException(int code, String pageKey, Throwable cause) {
        super(code, pageKey, cause);
    }
}
