package jp.welvimex.android.pdfium;

import android.graphics.Bitmap;

/**
 * Static native bindings. Each long handle returned here must be passed back to its matching close
 * method.
 */
abstract class PdfiumCore {
    public static native long loadDocumentRandomAccess(DocumentLoader loader, long fileLength, String password);

    public static native int getPageCount(long documentPtr);

    public static native long loadPage(long documentPtr, int pageIndex);

    public static native double getPageWidth(long pagePtr);

    public static native double getPageHeight(long pagePtr);

    public static native void renderClipPageToBitmap(long pagePtr, Bitmap bitmap, double a, double b, double c, double d);

    public static native void closePage(long pagePtr);

    public static native void closeDocument(long documentPtr);

    public static native void textClosePage(long textPagePtr);

    public static native void linkCloseWebLinks(long linksPtr);

    /**
     * Initialize library
     */
    public static native void nativeInit();

    static {
        // The library must be loaded before nativeInit, itself a native method, can run. Both run
        // once, on first use of the class.
        System.loadLibrary("jnibpspdfium");
        nativeInit();
    }
}
