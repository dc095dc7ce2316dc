/*
 * Keeps BitmapRegionDecoder values in the shared LRU cache it is given, and holds the renderer
 * that built it.
 */
package app.epub;

import app.reader.page.ViewerLruCache;

import android.graphics.BitmapRegionDecoder;

import loader.CachedLoader;

class BitmapRegionLoader extends CachedLoader<BitmapRegionDecoder> {
    public final AbstractPdfRenderer owner;

    public BitmapRegionLoader(AbstractPdfRenderer abstractPdfRenderer, ViewerLruCache viewerLruCache) {
        super(viewerLruCache);
        this.owner = abstractPdfRenderer;
    }
}
