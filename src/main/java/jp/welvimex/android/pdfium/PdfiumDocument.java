/*
 * Wraps a native document opened from an in-memory byte source and works only with page 0. The
 * static open method loads the document and records its page count. loadFirstPage then caches the
 * page 0 handle, which the size getters and renderPage read. close releases every handle once,
 * under the shared static lock, and finalize calls close as a fallback.
 */
package jp.welvimex.android.pdfium;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

import loader.ByteArraySource;

public final class PdfiumDocument implements Closeable {
    public ByteArraySource loader;
    /**
     * Maps a page index to a Long native page handle; within this class only index 0 is filled, by
     * loadFirstPage.
     */
    public final SparseArray pages = new SparseArray<>();
    public final SparseArray textPages = new SparseArray<>();
    public final SparseArray webLinks = new SparseArray<>();
    public final java.util.ArrayList pendingItems = new java.util.ArrayList<>();

    /**
     * Each value is an ArrayList that close empties before clearing the map.
     */
    public final SparseArray pageAnnotations = new SparseArray<>();

    /**
     * Comes from loadDocumentRandomAccess; closeDocument in releaseResources is its only release.
     */
    public long documentHandle;
    public int pageCount;
    // Guards the native page handles across all documents.
    public static final Object lock = new Object();

    /**
     * Set once inside close; loadFirstPage and renderPage check it under the lock, so no page work
     * starts on released handles.
     */
    public boolean closed = false;

    public static PdfiumDocument open(ByteArraySource loader) {
        PdfiumDocument document = new PdfiumDocument();
        document.loader = loader;
        // The whole byte array counts as the file, so its length is the size handed to the native
        // loader, with an empty password.
        long size = loader.data.length;
        document.documentHandle = PdfiumCore.loadDocumentRandomAccess(document.loader, size, "");
        document.pageCount = PdfiumCore.getPageCount(document.documentHandle);
        return document;
    }

    /**
     * Page handles come from documentHandle, so they are closed before closeDocument runs last.
     */
    public final void releaseResources() {
        final int s1 = webLinks.size();
        for (int i1 = 0; i1 < s1; i1++) {
            int key = webLinks.keyAt(i1);
            // get the object by the key.
            Long ptr = (Long) webLinks.get(key);
            PdfiumCore.linkCloseWebLinks(ptr);
        }
        webLinks.clear();

        final int s = textPages.size();
        for (int i = 0; i < s; i++) {
            int key = textPages.keyAt(i);
            // get the object by the key.
            Long ptr = (Long) textPages.get(key);
            PdfiumCore.textClosePage(ptr);
        }
        textPages.clear();

        synchronized (lock) {
            final int s2 = pages.size();
            for (int i2 = 0; i2 < s2; i2++) {
                int key = pages.keyAt(i2);
                // get the object by the key.
                Long ptr = (Long) pages.get(key);
                PdfiumCore.closePage(ptr);
            }
        }
        pages.clear();
        PdfiumCore.closeDocument(documentHandle);
    }

    /**
     * Returns 0 while page 0 is not loaded, for example before loadFirstPage or after close has
     * cleared pages.
     */
    public final double getPageHeight() {
        Long pageHandle = (Long) pages.get(0);
        if (null != pageHandle) {
            return PdfiumCore.getPageHeight(pageHandle);
        } else {
            return 0;
        }
    }

    @Override
    public final void close() {
        synchronized (lock) {
            if (!closed) {
                closed = true;
                releaseResources();
                pendingItems.clear();
                final int s = pageAnnotations.size();
                for (int i = 0; i < s; i++) {
                    int key = pageAnnotations.keyAt(i);
                    ArrayList anns = (ArrayList) pageAnnotations.get(key);
                    anns.clear();
                }
                pageAnnotations.clear();
                loader = null;
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public final double getPageWidth() {
        Long pageHandle = (Long) pages.get(0);
        if (null != pageHandle) {
            return PdfiumCore.getPageWidth(pageHandle);
        } else {
            return 0;
        }
    }

    public final void loadFirstPage() {
        // With no pages nothing is cached, so the getters return 0 and renderPage throws
        // IllegalStateException.
        if (pageCount <= 0) {
            return;
        }
        synchronized (lock) {
            // Skips a closed document so no handle is opened on a released one, and skips when
            // loaded so page 0 is never opened twice.
            if (closed || pages.get(0) != null) {
                return;
            }
            long pagePtr = PdfiumCore.loadPage(documentHandle, 0);
            pages.put(0, pagePtr);
        }
    }

    /**
     * The four doubles go unchanged to renderClipPageToBitmap; a closed document raises
     * IOException and an unloaded page 0 raises IllegalStateException.
     */
    public final void renderPage(Bitmap bitmap, double a, double b, double c, double d) throws IOException {
        synchronized (lock) {
            if (closed) {
                throw new IOException("Document already closed.");
            }
            Long pagePtr = (Long) pages.get(0);
            if (pagePtr == null) {
                throw new IllegalStateException("Page 0 is not loaded.");
            }
            PdfiumCore.renderClipPageToBitmap(pagePtr, bitmap, a, b, c, d);
        }
    }
}
