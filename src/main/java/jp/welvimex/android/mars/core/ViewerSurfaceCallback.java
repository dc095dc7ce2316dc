/*
 * Passes surface lifecycle events from a SurfaceHolder to a PagedSurfaceView: creation attaches
 * the surface to ViewerCore and destruction detaches it. Each size change pushes the new width and
 * height into the page navigator, the curl and slide animators and ViewerCore. It also rebuilds
 * the slide overlay's grid and redraws the shadow background, then sends a flush after the display
 * resize.
 */
package jp.welvimex.android.mars.core;

import android.view.SurfaceHolder;

import epub.ShadowOverlay;

/**
 * SurfaceHolder callback that forwards surface creation, size changes and destruction
 * to the viewer's layout, animators and ViewerCore.
 */
public final class ViewerSurfaceCallback implements SurfaceHolder.Callback {

    /** Reference to the owning viewer. */
    public final PagedSurfaceView viewer;

    /**
     * Base constructor.
     *
     * @param viewer Owner viewer component container.
     */
    public ViewerSurfaceCallback(PagedSurfaceView viewer) {
        this.viewer = viewer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // The navigator keeps the new size and is flagged for relayout.
        final PageNavigator layout = viewer.pageNavigator;
        layout.viewWidth = width;
        layout.viewHeight = height;
        layout.needsRelayout = true;

        final PageCurlAnimator curlController = viewer.curlController;
        curlController.viewWidth = width;
        curlController.viewHeight = height;
        // All four curl meshes take the same size as the view.
        curlController.pageMesh.setSize(width, height);
        curlController.leftMesh.setSize(width, height);
        curlController.rightMesh.setSize(width, height);
        curlController.curlMesh.setSize(width, height);

        final FlipAnimator slideController = viewer.slideController;
        // The slide animator stores width and height in frameCount and startFrame.
        slideController.frameCount = width;
        slideController.startFrame = height;
        final PageDrawer pageDrawer = slideController.overlay;
        pageDrawer.width = width;
        pageDrawer.height = height;
        pageDrawer.buildGrid();
        final ShadowOverlay shadowPainter = slideController.painter;
        shadowPainter.width = width;
        shadowPainter.height = height;
        shadowPainter.drawBackground();

        final ViewerCore viewerCore = viewer.core;
        viewerCore.resizeDisplay(width, height);
        // The flush follows the resize, so it carries the new dimensions.
        viewerCore.sendFlush();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        viewer.core.attachDisplay(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        viewer.core.detachDisplay();
    }
}
