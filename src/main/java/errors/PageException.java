package errors;

/** A page failure as it is handed to the pager; built from whatever a source threw. */
public class PageException extends RenderException {
    public PageException(int code, String pageKey, Throwable cause) {
        super(code, pageKey, cause);
    }
}
