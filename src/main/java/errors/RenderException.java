package errors;

/** A page that a source failed to measure or draw, with the page's key. */
public class RenderException extends Exception {
    public final int code;
    public final String pageKey;

    public RenderException(int code, String pageKey, Throwable cause) {
        super("code " + code + ": " + pageKey, cause);
        this.code = code;
        this.pageKey = pageKey;
    }
}
