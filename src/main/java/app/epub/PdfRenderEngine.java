/*
 * Reads each PDF file fully into memory through the renderer's openStream, parses it once, and
 * stores it in the document loader's entries so later calls for the same path reuse it.
 * openDocument does the loading and caching, and pageSize builds on it by turning I/O and pdfium
 * failures into PdfException codes.
 */
package app.epub;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.pdfium.BrokenDocumentException;
import jp.welvimex.android.pdfium.BrokenPageException;
import jp.welvimex.android.pdfium.InvalidPasswordException;

import loader.ByteArraySource;
import loader.CachedLoader;
import loader.KeyLocks;

import errors.PdfException;

import pdf.PdfDocument;

import tiles.Size;

/**
 * Reads the PDF pages of a renderer: whole files into memory, each document parsed once per path
 * and kept in the document loader, and page sizes with their error codes.
 */
public final class PdfRenderEngine {
    public final Object cache;
    public final Object output;
    public final int mode;
    public final Object source;
    public final Object delegate;
    public final Object scratch;

    /**
     * Renderer layout. source is a private lock object, output is a reusable buffer that starts at
     * 512 KiB and grows as needed, scratch is a 4096-byte read buffer, and cache is the document
     * loader, which may be null.
     */
    public PdfRenderEngine(AbstractPdfRenderer renderer, CachedLoader documentLoader) {
        this.mode = 0;
        this.delegate = renderer;
        this.source = new Object();
        this.output = new ByteArrayOutputStream(524288);
        this.scratch = new byte[4096];
        this.cache = documentLoader;
    }

    /**
     * Returns all bytes from openStream(str) as a new array; toByteArray copies, so resetting the
     * shared output on the next call leaves an array already returned intact. The stream is closed
     * on success and on failure, and a close error during failure is attached to the original as
     * suppressed.
     */
    public byte[] readBytes(String str) throws IOException {
        InputStream stream = ((AbstractPdfRenderer) this.delegate).openStream(str);
        byte[] byteArray;
        try {
            if (stream == null) {
                throw new FileNotFoundException();
            }
            // The output stream and buffer are shared, so reads are serialized.
            synchronized (this.source) {
                ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) this.output;
                byte[] buffer = (byte[]) this.scratch;
                byteArrayOutputStream.reset();
                if (buffer.length == 0) {
                    throw new IllegalArgumentException("buffer size is 0.");
                }
                // Reads until read returns -1, appending only the count actually read each time.
                while (true) {
                    int bytesRead = stream.read(buffer);
                    if (bytesRead == -1) {
                        byteArray = byteArrayOutputStream.toByteArray();
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw e;
        }
        stream.close();
        return byteArray;
    }

    public PdfDocument openDocument(String str) throws IOException {
        // The lock from KeyLocks for this path makes a second caller for the same path wait and
        // then find the cached document, instead of parsing the file again.
        synchronized (KeyLocks.lockFor(str)) {
            CachedLoader<PdfDocument> documentCache = (CachedLoader<PdfDocument>) this.cache;
            PdfDocument document = null;
            if (documentCache != null) {
                Object entry = documentCache.entries.get(str);
                Class valueClass = documentCache.valueClass;
                // isInstance is false for a missing (null) entry, so a miss and an entry of
                // another type both lead to a fresh load.
                if (valueClass.isInstance(entry)) {
                    document = (PdfDocument) valueClass.cast(entry);
                }
            }
            if (document == null) {
                document = new PdfDocument(new ByteArraySource(readBytes(str)));
                // The document is loaded before it is stored, so only documents whose load
                // returned reach the cache.
                document.source.load();
                CachedLoader<PdfDocument> updatedCache = (CachedLoader<PdfDocument>) this.cache;
                if (updatedCache != null) {
                    updatedCache.entries.put(str, document);
                }
            }
            return document;
        }
    }

    /**
     * Opens or reuses the document and returns its size: I/O errors map to 5001, broken documents
     * and pages to 5002, a wrong password to 5004, and a null size to 1010.
     */
    public Size pageSize(String str) throws PdfException {
        try {
            // Never thrown here; lets the checked exceptions below be caught.
            if (false) {
                throw (BrokenDocumentException) null;
            }
            if (false) {
                throw (BrokenPageException) null;
            }
            if (false) {
                throw (InvalidPasswordException) null;
            }
            Size size = openDocument(str).getSize();
            if (size == null) {
                throw new PdfException(1010, str, null);
            }
            return size;
        } catch (IOException e) {
            throw new PdfException(5001, str, e);
        } catch (BrokenDocumentException e) {
            throw new PdfException(5002, str, e);
        } catch (InvalidPasswordException e) {
            throw new PdfException(5004, str, e);
        } catch (BrokenPageException e) {
            throw new PdfException(5002, str, e);
        }
    }
}
