/*
 * Keeps parsed PdfDocument values in the shared LRU cache it is given;
 * PdfRenderEngine.openDocument reads and fills its entries.
 */
package app.epub;

import app.reader.page.ViewerLruCache;

import loader.CachedLoader;

import pdf.PdfDocument;

class PdfDocumentLoader extends CachedLoader<PdfDocument> {
    public final AbstractPdfRenderer owner;

    public PdfDocumentLoader(AbstractPdfRenderer abstractPdfRenderer, ViewerLruCache viewerLruCache) {
        super(viewerLruCache);
        this.owner = abstractPdfRenderer;
    }
}
