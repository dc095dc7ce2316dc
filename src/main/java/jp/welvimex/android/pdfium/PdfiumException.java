package jp.welvimex.android.pdfium;

import jp.welvimex.android.mars.core.UsedByNative;

public class PdfiumException extends Exception {
    /**
     * Created from native code, so this String constructor's signature must stay as is.
     */
    @UsedByNative
    public PdfiumException(String s) { super(s); }
}
