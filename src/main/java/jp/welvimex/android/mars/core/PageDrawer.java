/*
 * Draws a width-by-height quad. buildGrid writes four corner vertices into mesh and uploads them.
 * renderFrame binds target's indices on the main thread, binds mesh, commits the adapter and
 * issues a white draw through backing with the alpha field. renderFrame does nothing unless
 * backing, target and mesh are all set, and buildGrid has to run again after width or height
 * change.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Color;

public final class PageDrawer {
    public int alpha;
    public int width;
    public int height;
    public ViewerCommand backing;
    public IndexBuffer target;
    public ChildCommand mesh;

    // Draws the quad in white with the configured alpha.
    public final void renderFrame(ViewerAdapter viewerAdapter) {
        ViewerCommand viewerCommand = backing;
        if (viewerCommand != null) {
            IndexBuffer indexBuffer = target;
            if (indexBuffer != null) {
                ChildCommand meshBuilder = mesh;
                if (meshBuilder != null) {
                    indexBuffer.checkNotDestroyed();
                    ViewerCore viewerCore = indexBuffer.core;
                    // The main-thread assertion comes before the native bind, so renderFrame must
                    // be called on the main thread.
                    ViewerCore.assertMainThread();
                    ViewerCore.bindIndexArray(viewerCore, viewerCore.nativeContext, indexBuffer.indices);
                    meshBuilder.bind();
                    viewerAdapter.commit();
                    viewerCommand.resetIdentity();
                    viewerCommand.setMode(Color.argb(alpha, 255, 255, 255));
                    viewerCommand.setOption(0);
                    viewerCommand.setEnabled(false);
                    // The range 0, 4 matches the four vertices, 0 to 3, that buildGrid writes.
                    viewerCommand.writeViewport(0, 4);
                }
            }
        }
    }

    public final void buildGrid() {
        ChildCommand childCommand = mesh;
        if (childCommand == null) {
            return;
        }
        // With a zero width or height the mesh is left as it was.
        if (width != 0 && height != 0) {
            childCommand.selectVertex(0);
            // Texture coordinates equal the positions, in pixels rather than 0 to 1: width 800 and
            // height 600 give vertex 3 both position and texture (800, 600), and every vertex has
            // z 1.
            childCommand.setPosition(0.0f, 0.0f, 1.0f);
            childCommand.setTexCoord(0.0f, 0.0f);
            childCommand.selectVertex(1);
            childCommand.setPosition(0.0f, height, 1.0f);
            childCommand.setTexCoord(0.0f, height);
            childCommand.selectVertex(2);
            childCommand.setPosition(width, 0.0f, 1.0f);
            childCommand.setTexCoord(width, 0.0f);
            childCommand.selectVertex(3);
            childCommand.setPosition(width, height, 1.0f);
            childCommand.setTexCoord(width, height);
            childCommand.upload();
        }
    }
}
