// Stand-in for the native PDFium library (libjnibpspdfium) behind PdfiumCore: it hands on to
// Apache PDFBox for the page count, the page size and rendering.
package jp.welvimex.android.pdfium;

import android.graphics.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

final class PdfiumNatives {
    private static final Map<Long, PDDocument> documents = new HashMap<>();
    private static final Map<Long, long[]> pages = new HashMap<>();
    private static long nextHandle = 1;

    private PdfiumNatives() {
    }

    static synchronized long loadDocumentRandomAccess(DocumentLoader loader, long fileLength, String password) {
        // The whole file is read into memory up front, in blocks of at most 65536 bytes, before
        // parsing starts; PDFium's custom file access instead fetches blocks only as parsing needs
        // them. A block that comes back short fails as a broken document.
        byte[] bytes = new byte[(int) fileLength];
        int done = 0;
        while (done < bytes.length) {
            int size = Math.min(65536, bytes.length - done);
            byte[] block = new byte[size];
            if (loader.getBlock(block, done, size) != size) {
                throw PdfiumNatives.<RuntimeException>raise(new BrokenDocumentException("Read failed"));
            }
            System.arraycopy(block, 0, bytes, done, size);
            done += size;
        }
        PDDocument document;
        try {
            document = Loader.loadPDF(bytes, password);
        } catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
            throw PdfiumNatives.<RuntimeException>raise(new InvalidPasswordException(e.getMessage()));
        } catch (IOException e) {
            throw PdfiumNatives.<RuntimeException>raise(new BrokenDocumentException(e.getMessage()));
        }
        // Handles are counter values from 1 upward that key the maps here, where the native code
        // returns real pointers.
        long handle = nextHandle++;
        documents.put(handle, document);
        return handle;
    }

    static synchronized int getPageCount(long documentPtr) {
        return documents.get(documentPtr).getNumberOfPages();
    }

    static synchronized long loadPage(long documentPtr, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount(documentPtr)) {
            throw PdfiumNatives.<RuntimeException>raise(new BrokenPageException("No page " + pageIndex));
        }
        long handle = nextHandle++;
        pages.put(handle, new long[] {documentPtr, pageIndex});
        return handle;
    }

    private static PDRectangle box(long pagePtr) {
        long[] page = pages.get(pagePtr);
        return documents.get(page[0]).getPage((int) page[1]).getCropBox();
    }

    private static boolean turned(long pagePtr) {
        long[] page = pages.get(pagePtr);
        return documents.get(page[0]).getPage((int) page[1]).getRotation() % 180 != 0;
    }

    static synchronized double getPageWidth(long pagePtr) {
        PDRectangle box = box(pagePtr);
        return turned(pagePtr) ? box.getHeight() : box.getWidth();
    }

    static synchronized double getPageHeight(long pagePtr) {
        PDRectangle box = box(pagePtr);
        return turned(pagePtr) ? box.getWidth() : box.getHeight();
    }

    /** Draws the clip (left, top, right, bottom, in points) of the page over the whole bitmap. */
    static synchronized void renderClipPageToBitmap(long pagePtr, Bitmap bitmap, double left, double top,
                                                    double right, double bottom) {
        long[] page = pages.get(pagePtr);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page area with the background colour before drawing it.
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.scale(width / (right - left), height / (bottom - top));
        graphics.translate(-left, -top);
        try {
            new PDFRenderer(documents.get(page[0])).renderPageToGraphics((int) page[1], graphics, 1f);
        } catch (IOException e) {
            throw PdfiumNatives.<RuntimeException>raise(new BrokenPageException(e.getMessage()));
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    static synchronized void closePage(long pagePtr) {
        pages.remove(pagePtr);
    }

    static synchronized void closeDocument(long documentPtr) {
        PDDocument document = documents.remove(documentPtr);
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Throws a checked exception unchecked, as the native code does. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T raise(Throwable t) throws T {
        throw (T) t;
    }
}
