package tiles;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import app.gallery.AppHelper;
import app.ipc.SelectionHandle;
import app.pager.SheetLayout;
import app.reader.page.MultiCallbackAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The tiles of one page slot. States: 1 released, 2 idle or measuring a page, 4 drawing its base
 * tile, 6 the base tile is in place and the session draws the page itself. Tiles, textures and
 * states change on the render thread (scheduler); page sizes and errors arrive on the main thread
 * (consumer).
 */
public final class ReaderSession {
    public final Executor scheduler;
    public final Handler consumer = new Handler(Looper.getMainLooper());
    public final AppHelper loader;
    public final MultiCallbackAdapter container;

    public volatile int state = 2;
    // The page's top-left corner in view pixels and its scale, now and at the last drawn layout.
    public final PointF offset = new PointF();
    public final PointF savedOffset = new PointF();
    public float scale = 1f;
    public float lastScale = 1f;
    // Margin in view pixels around the view within which tiles are still loaded.
    public int delay;
    public Size viewSize;

    // The page shown ("loadId_key") and its size in page pixels.
    public volatile String source;
    public volatile Size renderedSize;
    public LoadRequest loadRequest;

    public volatile TileLevel[] levels = new TileLevel[0];
    public volatile TileKey baseTile;
    public volatile int[] baseTileLoaded = new int[1];
    public final HashMap<TileKey, TileLoadTask> pending = new HashMap<>();
    public final HashMap<TileKey, int[]> textures = new HashMap<>();
    public long sequence;

    public ReaderSession(Executor scheduler, AppHelper loader, MultiCallbackAdapter container) {
        this.scheduler = scheduler;
        this.loader = loader;
        this.container = container;
    }

    public void cancelLoad() {
        LoadRequest request = loadRequest;
        if (request != null) {
            request.cancelled = true;
            loadRequest = null;
        }
    }

    public void reset() {
        cancelLoad();
    }

    /** Pausing drops the page shown so far, so nothing old is drawn while the next one loads. */
    public void setPaused(boolean paused) {
        if (paused) {
            refresh(true);
        }
    }

    /**
     * Drops every pending tile and texture, so visible tiles are asked for again; with all, the
     * page itself is dropped too. A released session becomes idle.
     */
    public void refresh(boolean all) {
        for (TileLoadTask task : pending.values()) {
            task.cancelled = true;
        }
        pending.clear();
        for (int[] texture : textures.values()) {
            GLES20.glDeleteTextures(1, texture, 0);
        }
        textures.clear();
        baseTileLoaded[0] = 0;
        for (TileLevel level : levels) {
            Arrays.fill(level.loaded, 0);
        }
        if (all) {
            source = null;
            renderedSize = null;
            levels = new TileLevel[0];
            baseTile = null;
        }
        if (state == 1) {
            state = 2;
        }
    }

    /** Cancels the tile's pending load; true when there was one. */
    public boolean cancelTile(TileKey key) {
        TileLoadTask task = pending.remove(key);
        if (task == null) {
            return false;
        }
        task.cancelled = true;
        return true;
    }

    /**
     * Takes the measured page: its pyramid of request.levelCount levels and the base tile, the
     * whole page as fitted into the view, in a square bitmap of a power-of-two side from the
     * tile size up to 1024.
     */
    public void setPage(LoadRequest request, Size size) {
        TileLevel[] pyramid = new TileLevel[request.levelCount];
        for (int i = 0; i < pyramid.length; i++) {
            pyramid[i] = new TileLevel(request.label, size, request.tileSize, i);
        }
        Size view = viewSize;
        int longest = Math.max(size.width, size.height);
        float shrink = view == null ? 1f : Math.min(1f, Math.min((float) view.width / size.width, (float) view.height / size.height));
        int edge = request.tileSize;
        while (edge < longest * shrink && edge < 1024) {
            edge <<= 1;
        }
        shrink = Math.min(shrink, (float) edge / longest);
        Rect page = new Rect(0, 0, size.width, size.height);
        Rect target = new Rect(0, 0, Math.max(1, Math.round(size.width * shrink)), Math.max(1, Math.round(size.height * shrink)));
        baseTile = new TileKey(request.label, edge, page, target, page, page, true);
        baseTileLoaded = new int[1];
        levels = pyramid;
        renderedSize = size;
        source = request.label;
    }

    public void requestRender() {
        ((SheetLayout) container.target).view.requestRender();
    }

    /**
     * Draws the loaded tiles at the last layout's offset and scale, the base tile first and finer
     * levels over coarser ones. Textures of tiles whose mark was cleared are deleted here.
     */
    public void draw(SelectionHandle quad) {
        Iterator<Map.Entry<TileKey, int[]>> it = textures.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<TileKey, int[]> entry = it.next();
            if (!isLoaded(entry.getKey())) {
                GLES20.glDeleteTextures(1, entry.getValue(), 0);
                it.remove();
            }
        }
        if (source == null) {
            return;
        }
        quad.setColor(0);
        TileKey base = baseTile;
        if (base != null) {
            drawTile(quad, base);
        }
        TileLevel[] pyramid = levels;
        for (int i = pyramid.length - 1; i >= 0; i--) {
            for (TileKey key : pyramid[i].tiles) {
                drawTile(quad, key);
            }
        }
    }

    private void drawTile(SelectionHandle quad, TileKey key) {
        int[] texture = textures.get(key);
        if (texture != null) {
            quad.drawInRect(texture[0], key.size, key.size, key.targetRect, key.sourceRect,
                    savedOffset.x, savedOffset.y, lastScale);
        }
    }

    private boolean isLoaded(TileKey key) {
        if (key.equals(baseTile)) {
            return baseTileLoaded[0] != 0;
        }
        for (TileLevel level : levels) {
            for (int i = 0; i < level.tiles.length; i++) {
                if (level.tiles[i].equals(key)) {
                    return level.loaded[i] != 0;
                }
            }
        }
        return false;
    }
}
