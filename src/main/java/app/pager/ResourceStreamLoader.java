/*
 * TileSource whose openStream picks the backend by mode. Mode 0 reads through
 * MemoryCachedPdfSource, and any other mode reads through AbstractPdfRenderer.
 */
package app.pager;

import app.epub.AbstractPdfRenderer;
import app.reader.page.ViewState;
import loader.TileSource;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceStreamLoader extends TileSource
{
    public final AbstractPdfSource source;
    public final int mode;

    public ResourceStreamLoader( AbstractPdfSource pdf, ViewState vs, int _mode )
    {
        super( vs );
        mode = _mode;
        source = pdf;
    }

    @Override public final InputStream openStream( String file ) throws IOException
    {
        switch( mode ) {
        case 0:
            return ((MemoryCachedPdfSource)source).openStream( file );

        default:
            // ClassCastException if the source is not of the type the mode expects.
            return ((AbstractPdfRenderer)source).openStream( file );
        }
    }
}
