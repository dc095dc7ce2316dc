package app.pager;

import tiles.Size;

public final class TileLoadTask extends CallbackTask
{
    public final PageSizeTable layout;
    public final SlotSource tile;

    public TileLoadTask( PageSizeTable _layout, TileLoadCallback _handler, SlotSource file )
    {
        super( _layout.handler, _handler );
        layout = _layout;
        tile = file;
    }

    /**
     * Size comes from the per-file cache or is loaded; load failures propagate as
     * PageException.
     */
    @Override public final void process()
    {
        Size size = layout.renderer.loadPageSize( tile.getKey(), null );

        deliver( size );
    }
}
