package errors;

/** A PDF page that cannot be opened or measured (5001 I/O, 5002 broken, 5004 password). */
public class PdfException extends RenderException {
    public PdfException(int code, String pageKey, Throwable cause) {
        super(code, pageKey, cause);
    }
}
