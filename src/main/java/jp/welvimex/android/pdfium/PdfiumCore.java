package jp.welvimex.android.pdfium;

import android.graphics.Bitmap;

/**
 * Static bindings, handed on to PdfiumNatives. Each long handle returned here must be passed back
 * to its matching close method.
 */
abstract class PdfiumCore {
    public static long loadDocumentRandomAccess(DocumentLoader loader, long fileLength, String password) {
        return PdfiumNatives.loadDocumentRandomAccess(loader, fileLength, password);
    }

    public static int getPageCount(long documentPtr) {
        return PdfiumNatives.getPageCount(documentPtr);
    }

    public static long loadPage(long documentPtr, int pageIndex) {
        return PdfiumNatives.loadPage(documentPtr, pageIndex);
    }

    public static double getPageWidth(long pagePtr) {
        return PdfiumNatives.getPageWidth(pagePtr);
    }

    public static double getPageHeight(long pagePtr) {
        return PdfiumNatives.getPageHeight(pagePtr);
    }

    public static void renderClipPageToBitmap(long pagePtr, Bitmap bitmap, double a, double b, double c, double d) {
        PdfiumNatives.renderClipPageToBitmap(pagePtr, bitmap, a, b, c, d);
    }

    public static void closePage(long pagePtr) {
        PdfiumNatives.closePage(pagePtr);
    }

    public static void closeDocument(long documentPtr) {
        PdfiumNatives.closeDocument(documentPtr);
    }

    public static void textClosePage(long textPagePtr) {
    }

    public static void linkCloseWebLinks(long linksPtr) {
    }

    /**
     * Initialize library
     */
    public static void nativeInit() {
    }

    static {
        // Runs once, on first use of the class. The native library is replaced by PdfiumNatives
        // (stubs/), so nothing is loaded.
        nativeInit();
    }
}
