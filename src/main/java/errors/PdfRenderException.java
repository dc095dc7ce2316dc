package errors;

/** A PDF or image page that cannot be drawn. */
public class PdfRenderException extends RenderException {
    public PdfRenderException(int code, String pageKey, Throwable cause) {
        super(code, pageKey, cause);
    }
}
