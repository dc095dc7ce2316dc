package app.pager;

import android.graphics.Bitmap;

import app.reader.page.ResultCallback;
import app.reader2.LayoutConfig;
import tiles.Size;

/**
 * Callback that delivers one load result according to kind. Kind 0 writes a page Size into a
 * PageSizeTable and may complete its layout. Every other kind caches a decoded Bitmap in a
 * LayoutConfig and passes it to a delegate.
 */
public final class TileLoadCallback implements ResultCallback
{
    public final int kind;
    public final Object target;
    public final Object extra;
    public final int index;

    public TileLoadCallback( int index, int kind, Object target, Object extra )
    {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.index = index;
    }

    // Constructor for Bitmap callback
    public TileLoadCallback( LayoutConfig target, int index, app.reader.page.ResultCallback callback )
    {
        // Always kind 2, so accept takes the bitmap branch.
        this.kind = 2;
        this.target = target;
        this.index = index;
        this.extra = callback;
    }

    /**
     * Kind 0 stores a page size into PageSizeTable.tiles; every other kind caches a decoded bitmap
     * and forwards it to the delegate.
     */
    @Override public void accept( Object result )
    {
        switch( kind )
        {
        case 0: {
            final PageSizeTable layout = (PageSizeTable)target;
            final Size[] tiles = (Size[])extra;
            final Size size = (Size)result;

            // A null size is ignored, leaving the slot empty; getClass only throws if layout is
            // null.
            if( size == null )
                layout.getClass();
            else if( tiles == layout.tiles )
            {
                final int i = index;

                tiles[i] = size;
                layout.blankTiles.delete( i );
                layout.checkAllLoaded();
            }
            break; }

        default: {
            final LayoutConfig config = (LayoutConfig)target;
            final app.reader.page.ResultCallback delegate = (app.reader.page.ResultCallback)extra;
            final Bitmap tile = (Bitmap)result;

            if( tile != null )
                config.cache.put( index - 1, tile );
            else
                config.getClass();
            delegate.accept( tile );
            break; }
        }
    }
}
