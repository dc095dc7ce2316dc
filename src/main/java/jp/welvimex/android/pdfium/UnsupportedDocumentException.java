package jp.welvimex.android.pdfium;

import jp.welvimex.android.mars.core.UsedByNative;

public class UnsupportedDocumentException extends PdfiumException {
    /**
     * Created from native code, so this String constructor's signature must stay as is.
     */
    @UsedByNative
    public UnsupportedDocumentException(String s) {
        super(s);
    }
}
