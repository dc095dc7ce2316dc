/*
 * One-step zoom: run sets the target scale and scroll at once. cancel does nothing and isActive
 * always reports false, so the animation is never seen as running.
 */
package app.pager;


    public final class ZoomAnimation implements PageAnimation
    {
        public final PageAnimator view;
        public final SheetLayout pageView;
        public final float startX;
        public final float startY;
        public final float offsetX;
        public final float offsetY;
        public final float targetScale;

        public ZoomAnimation( PageAnimator _view, SheetLayout sheet, float x, float y, float scale )
        {
            view = _view;
            pageView = sheet;
            offsetX = x;
            offsetY = y;
            targetScale = scale;
            // The point's position relative to the current scroll, measured at the old scale.
            startX = pageView.scrollX - x;
            startY = pageView.scrollY - y;
        }

        @Override public final void cancel()
        {
        }

        @Override public final boolean isActive()
        {
            return false;
        }

        @Override public final void run()
        {
            synchronized( SheetLayout.LOCK )
            {
                float sx = startX;
                float sy = startY;
                float scroll = pageView.findScrollForPosition( startX, startY );
                // Vertical scrolling adds the scroll position to y. Horizontal scrolling subtracts
                // it from x and adds the view width.
                if( view.host.verticalScroll )
                    sy += scroll;
                else
                    sx = sx - scroll + view.host.getWidth();
                float r = targetScale / pageView.getScale();
                // Scales the point by the zoom ratio as sx * (1 - r). Example: sx 100 with r 2
                // gives -100. The point's offset minus half the view then centres it.
                sx -= sx * r;
                sy -= sy * r;
                sx = sx + offsetX - (view.host.getWidth() / 2.0F);
                sy = sy + offsetY - (view.host.getHeight() / 2.0F);
                pageView.setZoomScale( targetScale );
                pageView.scrollToPosition( sx, sy );
                // Tiles are disabled before adjacent tiles are loaded at the new scale.
                pageView.setTilesEnabled( false );
                pageView.loadAdjacentTiles();
            }
            view.host.requestRender();
            view.host.getOnDrawingAreaChangedNotifier().updateLinks();
            OverlayUpdater fc = view.host.getPageManipulationCompleteNotifier();
            fc.zoomInIfNeeded();
            fc.updateOverlay();
            view.current = null;
        }
    }
