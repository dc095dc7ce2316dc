/*
 * Applies a new view size to a PageSizeTable. If placeholders were filled, fillBlankTiles has
 * already run checkAllLoaded. Otherwise, when all sizes are loaded, the four fit lists are rebuilt
 * and listener runs. If sizes are still loading, nothing more happens until checkAllLoaded
 * completes them.
 */
package app.pager;

public final class ViewSizeTask implements Runnable
{
    public final PageSizeTable layout;
    public final int viewWidth;
    public final int viewHeight;

    public ViewSizeTask( PageSizeTable _layout, int _x, int _y )
    {
        layout = _layout;
        viewWidth = _x;
        viewHeight = _y;
    }

    @Override public final void run()
    {
        final PageSizeTable pl = layout;

        pl.viewWidth = viewWidth;
        pl.viewHeight = viewHeight;
        do {
            if( pl.fillBlankTiles() )
                break;
            if( !pl.layoutReady )
                break;
            pl.buildFitSizes( false, FitMode.FIT_CENTER );
            pl.buildFitSizes( false, FitMode.FIT_WIDTH );
            pl.buildFitSizes( false, FitMode.FIT_HEIGHT );
            pl.buildFitSizes( true, FitMode.FIT_HEIGHT );
            pl.fitComplete = true;

            if( pl.listener != null )
                pl.listener.run();
        }
        while( false );
    }
}
