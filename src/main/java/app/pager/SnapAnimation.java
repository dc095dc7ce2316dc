/*
 * Animates a zoom to a target scale around a point while moving the centre offset to a clamped
 * target. The constructor applies the target scale temporarily to compute that target and prefetch
 * tiles, then restores the old scale. Each run call advances one of ten frames under
 * SheetLayout.LOCK. It then requests a render and either reposts itself or finishes and notifies
 * the overlay.
 */
package app.pager;

import tiles.ReaderSession;
import tiles.TileScheduler;

    public final class SnapAnimation implements PageAnimation
    {
        public final PageAnimator view;
        public final SheetLayout pageView;
        public final float startX;
        public final float startY;
        public final float pivotX;
        public final float pivotY;
        public final float targetScale;
        public final float scaleStep;

        public float currentX;
        public float currentY;
        public float currentScale;
        public float framesLeft;
        public final float frameCount;
        public boolean finished;
        public final float ratioX;
        public final float ratioY;

        public SnapAnimation( PageAnimator _view, SheetLayout sheet, float x, float y, float scale )
        {
            view = _view;
            pageView = sheet;

            float oldScale = sheet.getScale();
            float offsetX = sheet.getCenterOffsetX();
            float offsetY = sheet.getCenterOffsetY();
            PageLayout[] tiles = sheet.tiles;
            PageLayout tile = tiles[4];
            // Content extent of the centre layout tiles[4] at the old scale: the larger of view
            // size times scale and content size.
            float startWidth = Math.max( (sheet.viewSize.width * tile.getScale( false )), tile.getContentSize( false ) );
            tile = tiles[4];
            float startHeight = Math.max( (sheet.viewSize.height * tile.getScale( false )), tile.getMaxHeight( false ));
            int viewWidth = view.host.getWidth();
            int viewHeight = view.host.getHeight();
            // Taken before the scale change, so this equals offsetX and offsetY. It is used as the
            // start of the linear path when the scale is unchanged.
            pivotX = sheet.getCenterOffsetX();
            pivotY = sheet.getCenterOffsetY();
            sheet.setZoomScale( scale );
            float scaleRatio = scale / oldScale;
            // Keeps point x under the view centre. Example: view width 1000, offsetX -200, x 300,
            // ratio 2 gives 500 + (-500)*2 = -500. That value is then clamped to at most 0 and at
            // least the layout's minimum offset.
            float targetX = (viewWidth / 2.0F) + ((offsetX - x) * scaleRatio);
            if( targetX > 0.0F )
                targetX = 0.0F;
            else {
                tile = tiles[4];
                targetX = Math.max( targetX, sheet.getTileMinOffset( tile ) );
            }
            startX = targetX;

            float targetY = (viewHeight / 2.0F) + ((offsetY - y) * scaleRatio);
            if( targetY > 0.0F )
                targetY = 0.0F;
            else {
                tile = tiles[4];
                // The same clamp for y, with the minimum offset being view height minus content
                // height.
                targetY = Math.max( targetY, (sheet.viewSize.height - Math.max( (sheet.viewSize.height * tile.getScale( false )), tile.getMaxHeight( false ) )) );
            }
            startY = targetY;
            float dx = offsetX - startX;
            tile = tiles[4];
            // remainingX is the change in the gap on the far side. ratioX is the share of the size
            // change applied to the near side, so each frame's width change moves the offset
            // proportionally. A zero total falls back to 1.
            float remainingX = ((viewWidth - startWidth) - offsetX) - ((viewWidth - Math.max( (sheet.viewSize.width * tile.getScale( false )), tile.getContentSize( false ) )) - startX);
            float dy = offsetY - startY;
            tile = tiles[4];
            float remainingY = ((viewHeight - startHeight) - offsetY) - ((viewHeight - Math.max( (sheet.viewSize.height * tile.getScale( false )), tile.getMaxHeight( false ) )) - startY);
            float totalX = dx + remainingX;
            if( totalX == 0.0F )
                ratioX = 1.0F;
            else
                ratioX = dx / totalX;

            float totalY = dy + remainingY;
            if( totalY == 0.0F )
                ratioY = 1.0F;
            else
                ratioY = dy / totalY;
            // Passed to TileScheduler so prefetching knows the direction of the zoom.
            boolean zoomingIn = (oldScale < scale);
            tile = tiles[4];

            for( SlotController item : tile.items )
            {
                float itemX = (tile.getScale( false ) * tile.pageGap) + tile.paddingLeft + tile.paddingRight + startX;
                float itemY = (tile.getScale( false ) * tile.pageCount) + tile.paddingTop + tile.paddingBottom + startY;

                // Prefetches only items that are loaded but not currently visible, and only when
                // their session has a source and a rendered size. Positions are computed at the
                // target scale.
                if( item.isLoaded() && !item.isRegionVisible() )
                {
                    ReaderSession session = item.host;
                    float finalScale = scale * item.scale;
                    if( session.source != null && session.renderedSize != null )
                    {
                        TileScheduler load = new TileScheduler( session, session.delay, itemX + item.offsetX, itemY + item.offsetY, finalScale, zoomingIn );
                        session.scheduler.execute( load );
                    }
                }
            }

            sheet.setZoomScale( oldScale );
            targetScale = scale;
            // Scale moves a tenth of the difference per frame: run subtracts frameCount from
            // framesLeft, so the animation takes ten frames.
            scaleStep = (scale - oldScale) / 10.0F;
            frameCount = 30.0F;
            currentX = offsetX;
            currentY = offsetY;
            currentScale = oldScale;
            framesLeft = 300.0F;
            finished = false;
        }

        @Override public final void cancel()
        {
            finished = true;
        }

        @Override public final boolean isActive()
        {
            // cancel does not touch framesLeft, so this stays true after cancel until the frames
            // run out.
            return (framesLeft > 0.0F);
        }

        @Override public final void run()
        {
            // Stops without moving when the pager was replaced, flinging is not allowed, or the
            // animation is finished. Clearing view.current detaches this animation.
            if( pageView != view.host.getPager() || !pageView.canStartFling() || finished )
            {
                view.current = null;
                return;
            }

            framesLeft -= frameCount;
            currentScale += scaleStep;
            if( framesLeft <= 0.0F )
            {
                currentScale = targetScale;
                finished = true;
            }

            synchronized( SheetLayout.LOCK )
            {
                if( scaleStep == 0.0F )
                {
                    // With no scale change, the offset moves linearly: one tenth of (start -
                    // pivot) per frame.
                    currentX += (startX - pivotX) / (300.0F / frameCount);
                    currentY += (startY - pivotY) / (300.0F / frameCount);
                }
                else
                {
                    do {
                        PageLayout tile = pageView.tiles[4];
                        float beforeWidth = Math.max( (pageView.viewSize.width * tile.getScale( false )), tile.getContentSize( false ) );
                        tile = pageView.tiles[4];
                        float beforeHeight = Math.max( (pageView.viewSize.height * tile.getScale( false )), tile.getMaxHeight( false ));

                        // The scale is applied between the two measurements, so the offset shifts
                        // by the content-size change weighted by ratioX and ratioY.
                        pageView.setZoomScale( currentScale );
                        tile = pageView.tiles[4];
                        float afterWidth = Math.max( (pageView.viewSize.width * tile.getScale( false )), tile.getContentSize( false ) );
                        tile = pageView.tiles[4];
                        float afterHeight = Math.max( (pageView.viewSize.height * tile.getScale( false )), tile.getMaxHeight( false ));
                        currentX += (beforeWidth - afterWidth) * ratioX;
                        currentY += (beforeHeight - afterHeight) * ratioY;
                    }
                    while( false );
                }
                if( framesLeft <= 0.0F )
                {
                    // The last frame snaps to the exact target, discarding accumulated float
                    // error.
                    currentX = startX;
                    currentY = startY;
                }
                pageView.clampCenterOffset( currentX, currentY, false );
                pageView.loadAdjacentTiles();
            }
            view.host.requestRender();
            view.host.getOnDrawingAreaChangedNotifier().updateLinks();
            // The final frame runs the completion notifier; otherwise the view is invalidated and
            // this runs again on the next animation frame.
            if( finished )
            {
                OverlayUpdater fc = view.host.getPageManipulationCompleteNotifier();
                fc.zoomInIfNeeded();
                fc.updateOverlay();
                view.current = null;
            }
            else
            {
                view.host.postInvalidate();
                view.host.postOnAnimation( this );
            }

            return;
        }
    }
