/*
 * For one snapshot of offset, scale and padding, queues tile loads for the visible part of a
 * session's tile pyramid and cancels the rest. The base tile is queued first if it is neither
 * loaded nor pending. Then one level is chosen from the zoom, and every tile on other levels or on
 * a page off the surface is cancelled. The chosen level is walked in a spiral from the visible
 * center. Each new load takes the next session.sequence value, is recorded in session.pending and
 * goes to one of two priority queues by its key's flag.
 */
package tiles;

import app.gallery.AppHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;

public final class TileScheduler implements Runnable {
    public final ReaderSession owner;
    /**
     * The offsets are moved by the padding to place the page on the padded surface, and scale
     * multiplies the page sizes.
     */
    public final float offsetX, offsetY, scale;
    public final int padding;
    /**
     * When true, cancelled tiles keep their loaded marks, so they are not queued again later.
     */
    public final boolean preload;

    public TileScheduler(ReaderSession owner, int padding, float offsetX, float offsetY, float scale, boolean preload) {
        this.owner = owner;
        this.padding = padding;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.preload = preload;
    }

    @Override public void run() {
        ReaderSession session = owner;
        AppHelper loader = session.loader;
        HashMap<TileKey, TileLoadTask> pending = session.pending;
        TileLevel[] pyramid = session.levels;
        Size viewSize = session.viewSize;
        // Without a view size, nothing is queued.
        if (viewSize == null) {
            return;
        }

        // A queued base tile is marked in pending, so running again before it loads does not queue
        // it twice.
        if (session.baseTile != null
                && session.baseTileLoaded[0] == 0
                && !pending.containsKey(session.baseTile)) {
            TileKey baseTile = session.baseTile;
            int[] state = session.baseTileLoaded;
            long priority = ++session.sequence;
            // Kind 1 marks a base-tile load and kind 2 a level tile. The task receives the loaded
            // array and the slot for its tile, index 0 for the base.
            TileLoadTask active = new TileLoadTask(session, 1, priority, baseTile, state, 0, baseTile);
            pending.put(baseTile, active);
            session.state = 4;
            if (baseTile.flag) {
                ((PriorityBlockingQueue) loader.third).add(active);
            } else {
                ((PriorityBlockingQueue) loader.fourth).add(active);
            }
        }

        // Padding is added on every side. For example, a 1000x800 view with padding 16 gives a
        // 1032x832 surface.
        Size surface = new Size(viewSize.width + padding * 2, viewSize.height + padding * 2);

        float posX = offsetX + (float) padding;
        float posY = offsetY + (float) padding;
        float scale = this.scale;

        // Pick the level whose resolution matches the current zoom
        int mostDetailedLevel = pyramid.length - 1;
        int detailedLevel = 0;
        int zoomOut = (int) (1.0F / scale);
        while (zoomOut > 1 && detailedLevel < mostDetailedLevel) {
            zoomOut >>= 1;
            ++detailedLevel;
        }

        // Levels are visited from the last index down, and null levels are skipped.
        for (int i = pyramid.length - 1; i >= 0; --i) {
            TileLevel tree = pyramid[i];
            if (tree == null) {
                continue;
            }
            TileKey[] tileMetadataQuads = tree.tiles;
            int rows = tree.rows;
            int cols = tree.columns;
            int[] tileToLoadedMap = tree.loaded;
            Size pageSize = tree.pageSize;

            boolean visitAll = preload;
            // A level other than the chosen one, or a page that misses the surface at the current
            // position, has every tile cancelled.
            if (detailedLevel != i
                    || posX >= (float) surface.width
                    || 0.0F >= posX + pageSize.width * scale
                    || posY >= (float) surface.height
                    || 0.0F >= posY + pageSize.height * scale) {
                for (int j = 0, n = tileToLoadedMap.length; j < n; ++j) {
                    TileKey tile = tileMetadataQuads[j];
                    session.cancelTile(tile);
                }
                if (!visitAll) {
                    // Clearing the marks means these tiles are queued again once their level is
                    // current and visible.
                    Arrays.fill(tileToLoadedMap, 0, tileToLoadedMap.length, 0);
                }
                continue;
            }

            int leftCol = -1;
            for (int column = 0; column < cols; ++column) {
                if (tree.isColumnVisible(column, posX, posY, scale, surface)) {
                    leftCol = column;
                    break;
                }
            }
            int rightCol = -1;
            for (int column = cols - 1; column >= 0; --column) {
                if (tree.isColumnVisible(column, posX, posY, scale, surface)) {
                    rightCol = column;
                    break;
                }
            }
            // Turns the right edge into an exclusive bound, so visible columns 2 to 5 give leftCol
            // 2 and rightCol 6; bottomRow below works the same way.
            ++rightCol;
            int topRow = -1;
            for (int row = 0; row < rows; ++row) {
                if (tree.isRowVisible(row, posX, posY, scale, surface)) {
                    topRow = row;
                    break;
                }
            }
            int bottomRow = -1;
            for (int row = rows - 1; row >= 0; --row) {
                if (tree.isRowVisible(row, posX, posY, scale, surface)) {
                    bottomRow = row;
                    break;
                }
            }
            ++bottomRow;

            // A level that passed the overlap test above should have a visible column and row; if
            // not, this throws with the page size, position, scale and surface.
            if (leftCol == -1 || rightCol == -1 || topRow == -1 || bottomRow == -1) {
                throw new IllegalArgumentException(
                        "TextureSize=(" + pageSize + ")"
                                + "posX=" + posX + ", posY=" + posY + ", scale=" + scale
                                + ", surface=(" + surface + ")");
            }

            // Walk outward from the center of the visible area in a spiral
            int centerColumn = leftCol + ((rightCol - leftCol) / 2);
            int centerRow = topRow + ((bottomRow - topRow) / 2);
            int step = 1;
            int direction = 0;
            int stepsTaken = 0;
            // The counter advances only at cells inside the grid, so the spiral keeps going past
            // the edges until every cell has been visited once. Tiles nearer the center are queued
            // first and get smaller sequence numbers.
            for (int column = centerColumn, row = centerRow, tile = 0, n2 = tileToLoadedMap.length; tile < n2; ) {
                int n9;
                // A cell inside the grid but outside the visible bounds is cancelled. Its mark is
                // cleared if it was loaded or if cancelTile returns true, unless preload is set.
                if (column < leftCol || column >= rightCol || row < topRow || row >= bottomRow) {
                    if (cols > 0 && rows > 0
                            && column >= 0 && column < cols && row >= 0 && row < rows) {
                        int localIndex = row * cols + column;
                        boolean visible = session.cancelTile(tileMetadataQuads[localIndex]);
                        if (!visitAll && (tileToLoadedMap[localIndex] != 0 || visible)) {
                            Arrays.fill(tileToLoadedMap, localIndex, localIndex + 1, 0);
                        }

                        n9 = tile + 1;
                    } else {
                        n9 = tile;
                    }
                } else {
                    int localIndex = row * cols + column;
                    TileKey tile2 = tileMetadataQuads[localIndex];
                    // A tile is queued only if it is neither loaded nor pending, so running again
                    // does not queue the same tile twice.
                    if (tileToLoadedMap[localIndex] == 0 && !pending.containsKey(tile2)) {
                        TileKey key = tileMetadataQuads[localIndex];
                        long sequence = ++session.sequence;
                        TileLoadTask nogui = new TileLoadTask(session, 2, sequence, key, tileToLoadedMap, localIndex, key);
                        pending.put(tile2, nogui);
                        if (key.flag) {
                            ((PriorityBlockingQueue) loader.third).add(nogui);
                        } else {
                            ((PriorityBlockingQueue) loader.fourth).add(nogui);
                        }
                    }

                    n9 = tile + 1;
                }

                // Step lengths run 1, 1, 2, 2, 3, 3 with the direction changing after each run.
                // From the center this moves left 1, row minus 1, right 2, row plus 2, left 3 and
                // so on, visiting every cell once.
                if (--step <= 0) {
                    step = stepsTaken / 2 + 1;
                    ++stepsTaken;
                }
                direction = stepsTaken % 4;
                switch (direction) {
                    case 0:
                        ++row;
                        break;
                    case 1:
                        --column;
                        break;
                    case 2:
                        --row;
                        break;
                    case 3:
                        ++column;
                        break;
                    default:
                        throw new RuntimeException();
                }

                tile = n9;
            }
        }
    }
}
