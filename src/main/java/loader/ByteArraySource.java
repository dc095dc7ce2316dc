/*
 * Serves the PDF library's block reads from one in-memory array and owns the document opened over
 * it: load opens it lazily under this object's lock, getFileLength and getBlock answer the
 * library's reads, and close releases it.
 */
package loader;

import java.io.IOException;

import jp.welvimex.android.pdfium.DocumentLoader;
import jp.welvimex.android.pdfium.PdfiumDocument;

/** A PDF held in memory; the PDF library pulls its blocks from here. */
public final class ByteArraySource implements DocumentLoader {
    public final byte[] data;
    public PdfiumDocument document;

    public ByteArraySource(byte[] data) {
        this.data = data;
    }

    /** Opens the document and its first page, once. */
    public final synchronized void load() {
        if (document == null) {
            PdfiumDocument opened = PdfiumDocument.open(this);
            opened.loadFirstPage();
            document = opened;
        }
    }

    @Override
    public long getFileLength() {
        return data.length;
    }

    @Override
    public int getBlock(byte[] buffer, long position, int size) {
        // A read that would run past the end copies nothing and returns 0; with 100 bytes,
        // position 90 and size 20 fails, while position 80 and size 20 succeeds.
        if (position < 0 || position + size > data.length) {
            return 0;
        }
        System.arraycopy(data, (int) position, buffer, 0, size);
        return size;
    }

    @Override
    public void close() throws IOException {
        PdfiumDocument opened = document;
        document = null;
        if (opened != null) {
            opened.close();
        }
    }
}
