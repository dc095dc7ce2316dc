package pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;

import jp.welvimex.android.pdfium.PdfiumDocument;
import loader.ByteArraySource;
import tiles.Size;

/** The first page of a one-page PDF: its size in points, and clips of it drawn into bitmaps. */
public final class PdfDocument {
    public final ByteArraySource source;

    public PdfDocument(ByteArraySource source) {
        this.source = source;
    }

    /** Null until the source is loaded, or when the page has no area. */
    public final Size getSize() {
        PdfiumDocument document = source.document;
        if (document == null) {
            return null;
        }
        int width = (int) document.getPageWidth();
        int height = (int) document.getPageHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new Size(width, height);
    }

    /** Draws the part of the page inside rect (in points) over the whole bitmap. */
    public final void drawPage(Bitmap bitmap, Rect rect) throws IOException {
        PdfiumDocument document = source.document;
        if (document == null) {
            throw new IOException("Document not loaded.");
        }
        document.renderPage(bitmap, rect.left, rect.top, rect.right, rect.bottom);
    }
}
