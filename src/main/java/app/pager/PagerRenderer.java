package app.pager;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import app.ipc.SelectionHandle;
import renderer.BoxDrawer;
import renderer.SceneRenderer;
import renderer.ShaderFeature;
import renderer.ShaderProgram;
import tiles.Size;
import ui.input.GlBufferHolder;

import java.util.EnumSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The pager's GL renderer. On a new surface it builds the shader programs and buffers that the
 * drawing helpers share and runs the tasks that waited for it; each frame it draws the background,
 * the pages of the nine sheet tiles, the gutter of a spread, the load indicator and the pressed
 * link, in view coordinates.
 */
public final class PagerRenderer implements GLSurfaceView.Renderer {
    public final PagerView view;
    public final SceneRenderer scene = new SceneRenderer();
    public final SelectionHandle quad = new SelectionHandle(0);
    public final OutlineRenderer gutter;
    public volatile Thread thread;
    public volatile boolean hasSurface;

    public PagerRenderer(PagerView view) {
        this.view = view;
        gutter = new OutlineRenderer(view.getContext());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        thread = Thread.currentThread();
        scene.programs.clear();
        scene.programs.put(EnumSet.noneOf(ShaderFeature.class), new ShaderProgram(false, false));
        scene.programs.put(EnumSet.of(ShaderFeature.TEXTURE), new ShaderProgram(true, false));
        scene.programs.put(EnumSet.of(ShaderFeature.VERTEX_COLOR), new ShaderProgram(false, true));
        scene.programs.put(EnumSet.of(ShaderFeature.TEXTURE, ShaderFeature.VERTEX_COLOR), new ShaderProgram(true, true));
        scene.selectProgram();

        // The unit quad, drawn as a triangle strip, that boxes and textured quads are scaled from.
        GlBufferHolder unit = new GlBufferHolder(4);
        for (int i = 0; i < 4; i++) {
            unit.putPosition(i, i % 2, i / 2);
            unit.putTexCoord(i, i % 2, i / 2);
            unit.putColor(i, Color.WHITE);
        }
        unit.upload();
        quad.startDrawable = scene;
        quad.lineDrawable = unit;
        BoxDrawer box = (BoxDrawer) quad.target;
        box.renderer = scene;
        box.quadBuffer = unit;

        // The gutter is three quads of four vertices: left shadow, line, right shadow.
        gutter.glRenderer = scene;
        gutter.vertexBuffer = new GlBufferHolder(12);
        gutter.indexBuffer = new GlBufferHolder();
        for (int i = 0; i < 3; i++) {
            int[] corners = {0, 1, 2, 2, 1, 3};
            for (int j = 0; j < 6; j++) {
                gutter.indexBuffer.putIndex(i * 6 + j, i * 4 + corners[j]);
            }
        }
        gutter.indexBuffer.upload();

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        hasSurface = true;
        runPendingActions();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (width <= 0 || height <= 0) return;
        GLES20.glViewport(0, 0, width, height);
        scene.size = new Size(width, height);
        // y grows downwards, as in view coordinates.
        Matrix.orthoM(scene.projectionMatrix, 0, 0, width, height, 0, -1, 1);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        runPendingActions();
        int background = view.backgroundColor;
        GLES20.glClearColor(Color.red(background) / 255f, Color.green(background) / 255f,
                Color.blue(background) / 255f, Color.alpha(background) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        SheetLayout pager = view.pager;
        if (!PagerView.isViewReady(pager)) return;
        synchronized (SheetLayout.LOCK) {
            for (PageLayout tile : pager.tiles) {
                tile.updatePageLayout();
            }
        }
        BoxDrawer box = (BoxDrawer) quad.target;
        BitmapAtlas indicator = view.loadIndicator;
        boolean loading = false;
        for (PageLayout tile : pager.tiles) {
            RectF area = tile.getVisibleRect();
            if (area == null) continue;
            if (view.layoutBackgroundColor != 0) {
                box.fillColor = view.layoutBackgroundColor;
                box.drawBox(area.left, area.top, area.right, area.bottom, 1);
            }
            tile.draw(quad);
            for (SlotController slot : tile.items) {
                // The page's own tiles, once its session has them.
                if (slot.isLoaded()) {
                    slot.host.draw(quad);
                }
            }
            SlotController first = tile.items[0];
            SlotController second = tile.items[1];
            if (view.gutterEnabled && view.isSpreadActive() && first.state != 1 && second.state != 1) {
                // The gutter runs along the left edge of the right-hand page.
                float x = Math.max(first.host.savedOffset.x, second.host.savedOffset.x);
                float room = Math.min(first.getScaledWidth(true), second.getScaledWidth(true));
                gutter.drawOutline(x, area.top, tile.getScale(true), room);
            }
            for (SlotController slot : tile.items) {
                if (slot.state != 1 && slot.host.state != 6 && slot.getBitmap() == null) {
                    loading = true;
                    if (indicator != null) {
                        indicator.drawTile(quad, area.left, area.top, area.width(), area.height());
                    }
                    break;
                }
            }
        }
        if (loading && indicator != null) {
            // Each cell of the indicator shows for `columns` frames, then the next one.
            indicator.index = (indicator.index + 1) % (indicator.cells.length * indicator.columns);
            view.requestRender();
        }

        HighlightTarget pressed = view.linkHandler.selectedLink;
        if (pressed != null) {
            box.fillColor = view.linkHandler.highlightColor;
            box.drawBox(pressed.rect.left, pressed.rect.top, pressed.rect.right, pressed.rect.bottom, 1);
        }
    }

    // Runs the render-thread tasks that were queued while there was no surface.
    public final void runPendingActions() {
        Runnable task;
        while ((task = (Runnable) view.pendingActions.poll()) != null) {
            task.run();
        }
    }
}
