/*
 * Base class for page sources. renderPage looks up a page's size and then has the subclass draw
 * one tile of it. loadPageSize keeps each file's Size in documentCache and calls the abstract
 * getPageSize only when there is no cached entry. Any failure while loading a size leaves as an
 * unchecked-thrown PageException. setCacheSize replaces the optional ViewerLruCache, and finalize
 * closes the source.
 */
package app.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import app.reader.page.ViewerLruCache;

import errors.PageException;
import errors.RenderException;
import render.RenderRequest;
import tiles.Size;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractPdfSource implements Closeable
{
    /**
     * Maps a file key to its Size. Only loadPageSize fills it, and no shown code removes entries.
     * Two callers that miss on the same key both call getPageSize, and the later put wins.
     */
    public final ConcurrentHashMap documentCache;
    /**
     * Null when setCacheSize last got a size of 0 or less; otherwise a fresh cache from the most
     * recent setCacheSize call.
     */
    public ViewerLruCache cache;

    /**
     * Page bounds always span the whole page from the origin. For example, a 600x800 page gives
     * Rect(0,0,600,800), and tileRect selects which part of that lands in the tile bitmap.
     */
    public void renderPage( String file, Rect tileRect, Bitmap tile, RenderRequest Unused_vs )
    {
        Size size = loadPageSize( file, Unused_vs );

        drawTile( file, new Rect( 0, 0, size.width, size.height ), tileRect, tile, Unused_vs );
    }

    public abstract void drawTile( String key, Rect pageBounds, Rect tileBounds, Bitmap tile, RenderRequest Unused_vs );
    public abstract Size getPageSize( String file );

    public int getTileCount()
    {
        return 3;
    }

    public int getCacheSize()
    {
        return 3;
    }

    // Edge of the square tiles, in pixels, that pages are drawn in.
    public int getBaseTileSize()
    {
        return 256;
    }

    public AbstractPdfSource()
    {
        documentCache = new ConcurrentHashMap();
    }

    public final void setCacheSize( int size )
    {
        ViewerLruCache oldCache;

        // The old cache is evicted before it is replaced, so its entries are dropped even when the
        // new size equals the old one.
        oldCache = this.cache;
        if( oldCache != null )
            oldCache.evictAll();
        if( 0 >= size )
            this.cache = null;
        else {
            oldCache = new ViewerLruCache( size, 3 );
            this.cache = oldCache;
        }
    }

    public final Size loadPageSize( String file, RenderRequest Unused_vs )
    {
        Size size = null;

        // The do/while(false) lets a cache hit break straight to the single return.
        do {
            size = (Size)documentCache.get( file );
            if( size != null )
                break;
            try {
                size = getPageSize( file );
            }
            catch( Throwable t ) {
                // Every failure leaves as PageException: load errors keep their code and file,
                // out of memory becomes code 1, anything else 999999.
                PageException error;

                // A PageException is rethrown unchanged. A RenderException's code and pageKey are
                // copied, but its cause is taken rather than the exception itself.
                if( t instanceof PageException )
                    error = (PageException)t;
                else if( t instanceof RenderException )
                {
                    RenderException loadError = (RenderException)t;

                    error = new PageException( loadError.code, loadError.pageKey, loadError.getCause() );
                }
                else if( t instanceof OutOfMemoryError )
                    error = new PageException( 1, file, t );
                else
                    error = new PageException( 999999, file, t );
                // rethrow never returns, because it throws itself. The throw keyword only tells
                // the compiler this branch ends here.
                throw rethrow( error );
            }
            // Only successful loads are stored, so a file that failed is retried on the next call.
            // getPageSize must not return null, because ConcurrentHashMap rejects null values.
            documentCache.put( file, size );
        }
        while( false );
        return size;
    }

    @Override public final void finalize() throws Throwable
    {
        // An IOException from close is only logged. The finally block runs super.finalize whether
        // close succeeds, logs, or throws something else.
        try {
            close();
        }
        catch( IOException e ) {
            Log.w( "AbstractPdfSource", e );
            return;
        }
        finally {
            super.finalize();
        }
    }

    // throws the given exception without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        // Generics are erased, so this cast does no runtime check. Callers infer T as an unchecked
        // type, which lets checked throwables escape without a throws clause.
        throw (T)thrown;
    }
}
