/*
 * Page source that decodes images from streams its subclass opens. The constructor wires a
 * RegionDecoderPool and an in-memory ViewerLruCache into a ViewState, then builds a
 * ResourceStreamLoader in mode 0. That mode makes the loader call back into this class's
 * openStream. drawTile and getPageSize both delegate to that loader and turn IOException into
 * UncheckedIOException.
 */
package app.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.reader.page.ViewState;
import app.reader.page.ViewerLruCache;

import render.RenderRequest;
import tiles.Size;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public abstract class MemoryCachedPdfSource extends AbstractPdfSource
{
    public final ResourceStreamLoader renderer;
    public final StringLruCache callbacks = new StringLruCache( this );
    public final ViewerLruCache memoryCache;

    public MemoryCachedPdfSource()
    {
        // Sized as an eighth of the maximum heap in kibibytes. For example, a 256 MiB heap gives
        // 268435456 / 1024 / 8 = 32768.
        memoryCache = new ViewerLruCache( (int)(Runtime.getRuntime().maxMemory() / 1024L / 8L), 3 );
        boolean _b = true;

        // callbacks is initialised in its field declaration, which runs before this constructor
        // body, so it is non-null here.
        RegionDecoderPool rd = new RegionDecoderPool( this, callbacks );
        ViewState vs = new ViewState();

        vs.enabled = _b;
        vs.visible = _b;
        vs.payload = rd;
        vs.extra = memoryCache;
        // Mode 0 makes ResourceStreamLoader.openStream cast the source back to
        // MemoryCachedPdfSource and call openStream below.
        renderer = new ResourceStreamLoader( this, vs, 0 );
    }

    public abstract InputStream openStream( String file ) throws IOException;

    /**
     * Decodes the pageBounds region of the image into the tileBounds of tile; the render request
     * is not used.
     */
    @Override public final void drawTile( String key, Rect pageBounds, Rect tileBounds, Bitmap tile, RenderRequest Unused_vs )
    {
        try {
            renderer.drawRegion( key, pageBounds, tileBounds, tile );
        }
        catch( IOException e ) {
            // When reached through loadPageSize, this wrapper is neither PageException,
            // RenderException nor OutOfMemoryError, so it becomes PageException code 999999.
            throw new UncheckedIOException( e );
        }
    }

    @Override public Size getPageSize( String file )
    {
        try {
            return renderer.sizeOf( file );
        }
        catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }
}
