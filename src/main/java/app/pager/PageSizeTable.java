/*
 * Collects one page Size per item and, once every size is known and the view size is nonzero,
 * builds the per-FitMode lists of display sizes. TileLoadCallback stores sizes into tiles and
 * calls checkAllLoaded. fillBlankTiles gives placeholder items the view size. ViewSizeTask records
 * the view size and rebuilds the lists when the layout is already complete. After the lists are
 * built, fitComplete is set and listener runs.
 */
package app.pager;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import tiles.Size;
import tiles.SizeF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PageSizeTable
{
    public final AbstractPdfSource renderer;
    public final WorkerPool settings;
    /**
     * fitLists holds the full-width lists for three modes. preciseLists holds only the half-width
     * FIT_HEIGHT list, as set up in the constructor.
     */
    public final HashMap fitLists = new HashMap();
    public final HashMap preciseLists = new HashMap();
    /**
     * TileLoadCallback deletes an item's entry here when its size arrives.
     */
    public final SparseArray blankTiles;
    public List items;
    /**
     * One Size per item, null until loaded. A replaced array makes late callbacks for the old
     * array be ignored.
     */
    public Size[] tiles;
    public Runnable listener;
    public Runnable observer;
    public final Handler handler;
    public boolean fitComplete;
    public boolean layoutReady;
    public boolean outOfMemoryMerge;
    public int viewWidth;
    public int viewHeight;

    /**
     * Divides the page by a scale equal to the page/view ratio. Ordinal 1 uses the width ratio, 2
     * the height ratio, and 0 the larger one. Example: page 1000x2000 in a 500x500 view gives
     * ratios 2 and 4; case 0 uses 4, which yields 250x500.
     */
    public static SizeF fitSize( Size size, SizeF viewSize, FitMode mode )
    {
        float scale;
        scale = size.width / viewSize.width;
        float heightScale = size.height / viewSize.height;
        switch( mode.ordinal() ) {
        case 1:
            break;

        case 2:
            scale = heightScale;
            break;

        case 0:
            scale = Math.max( scale, heightScale );
            break;

        default:
            throw new IllegalArgumentException();
        }
        return new SizeF( size.width / scale, size.height / scale );
    }

    public final void buildFitSizes( boolean halfWidth, FitMode mode )
    {
        // Half width is only built for FIT_HEIGHT here; FIT_WIDTH is rejected outright.
        if( halfWidth && mode == FitMode.FIT_WIDTH )
            throw new IllegalArgumentException();

        final ArrayList list = this.fitList( halfWidth, mode );

        list.clear();

        float width = viewWidth;
        if( halfWidth && mode == FitMode.FIT_CENTER )
            width /= 2.0F;

        SizeF viewSize = new SizeF( width, viewHeight );

        int itemCount = tiles.length;

        for( int i = 0; i < itemCount; ++i )
        {
            SizeSpec item = (SizeSpec)items.get( i );
            Size tile2;
            SizeF scaled2;
            Size tile1 = tiles[i];
            // In half-width mode, item i pairs with item i+1 when their rows match. The pair's
            // widths add, the first item's height is kept, and i skips the partner, giving one
            // list entry per pair. Example: 300x400 and 250x380 give 550x400.
            if( !halfWidth )
                tile2 = null;
            else if( items.size() > i + 1 && item.rows == ((SizeSpec)items.get( i + 1 )).rows )
                tile2 = tiles[i + 1];
            else
                tile2 = null;

            SizeF scaled1 = fitSize( tile1, viewSize, mode );
            if( tile2 != null )
                scaled2 = fitSize( tile2, viewSize, mode );
            else
                scaled2 = null;

            float stackedWidth = scaled1.width;
            float stackedHeight = scaled1.height;

            if( scaled2 != null )
            {
                stackedWidth += scaled2.width;
                i++;
            }
            else if( halfWidth && mode == FitMode.FIT_HEIGHT )
            {
                if( item.columns != 1 )
                    stackedWidth *= 2.0F;
                else if( stackedWidth < viewSize.width )
                    stackedWidth = viewSize.width;
            }

            list.add( new SizeF( stackedWidth, stackedHeight ) );
        }
    }

    /**
     * false selects fitLists, true selects preciseLists. A mode with no list, such as true with
     * FIT_CENTER, throws IllegalStateException.
     */
    public final ArrayList fitList( boolean rightPage, FitMode mode )
    {
        final ArrayList ret;
        do {
            if( !rightPage )
            {
                ret = (ArrayList)fitLists.get( mode );
                break;
            }
            ret = (ArrayList)preciseLists.get( mode );
            break;
        }
        while( false );
        if( ret == null )
            throw new IllegalStateException();
        return ret;
    }

    /**
     * When every entry is non-null, marks the layout ready. Fit lists are built only if the view
     * size is known; otherwise ViewSizeTask builds them once it sets the size.
     */
    public final void checkAllLoaded()
    {
        final Size[] sizes = tiles;
        int count = 0;
        int idx;

        for( idx = 0; idx < sizes.length; ++idx )
        {
            if( sizes[idx] != null )
                ++count;
        }
        if( observer != null )
        {
            int n1 = tiles.length;
        }
        if( count == tiles.length )
        {
            layoutReady = true;
            if( viewWidth == 0 || viewHeight == 0 )
                return;

            // The same four builds, in the same order, as in ViewSizeTask, matching the four lists
            // the constructor creates.
            buildFitSizes( false, FitMode.FIT_CENTER );
            buildFitSizes( false, FitMode.FIT_WIDTH );
            buildFitSizes( false, FitMode.FIT_HEIGHT );
            buildFitSizes( true, FitMode.FIT_HEIGHT );
            fitComplete = true;
            if( this.listener != null )
            {
                this.listener.run();
            }
        }
    }

    // Empty pages take the view size
    public final boolean fillBlankTiles()
    {
        Size size;

        // size stays null unless items and tiles exist and both view dimensions are nonzero; the
        // loop below then exits at once.
        if( items != null && tiles != null )
        {
            if( viewWidth != 0 )
            {
                if( viewHeight != 0 )
                    size = new Size( viewWidth, viewHeight );
                else
                    size = null;
            }
            else
                size = null;
        }
        else
            size = null;

        boolean fill = false;

        for( int i = 0; ; ++i )
        {
            if( size == null )
                break;
            int count = items.size();
            if( i >= count )
                break;
            SizeSpec item = (SizeSpec)items.get( i );
            // Throws NullPointerException on a null item.
            item.getClass();
            if( !(item instanceof EmptyPageItem) )
                continue;
            tiles[i] = size;
            fill = true;
        }

        // Returns true only when some placeholder was filled, and in that case checkAllLoaded has
        // already run.
        if( fill )
            checkAllLoaded();

        return fill;
    }

    public PageSizeTable( AbstractPdfSource rend, WorkerPool owner )
    {
        this.blankTiles = new SparseArray();
        // The handler is bound to the main looper; TileLoadTask passes it to CallbackTask.
        this.handler = new Handler( Looper.getMainLooper() );
        this.renderer = rend;
        this.settings = owner;
        fitLists.put( FitMode.FIT_CENTER, new ArrayList() );
        fitLists.put( FitMode.FIT_WIDTH, new ArrayList() );
        fitLists.put( FitMode.FIT_HEIGHT, new ArrayList() );
        preciseLists.put( FitMode.FIT_HEIGHT, new ArrayList() );
    }
}
