package tiles;

import android.graphics.Rect;

/**
 * One level of a page's tile pyramid. Level n cuts the page into square cells of the base tile
 * size times 2^n page pixels, each drawn into a base-size bitmap, so higher levels are coarser.
 * loaded holds a non-zero mark for each cell whose texture is in place.
 */
public final class TileLevel {
    public final TileKey[] tiles;
    public final int rows, columns;
    public final int[] loaded;
    public final Size tileSize;
    public final Size pageSize;

    public TileLevel(String name, Size pageSize, int baseTileSize, int level) {
        int edge = baseTileSize << level;
        this.tileSize = new Size(edge, edge);
        this.pageSize = pageSize;
        this.columns = (pageSize.width + edge - 1) / edge;
        this.rows = (pageSize.height + edge - 1) / edge;
        this.tiles = new TileKey[rows * columns];
        this.loaded = new int[rows * columns];
        Rect page = new Rect(0, 0, pageSize.width, pageSize.height);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                Rect cell = new Rect(column * edge, row * edge, (column + 1) * edge, (row + 1) * edge);
                Rect source = new Rect(cell);
                source.intersect(page);
                // The cell's part of the page, shrunk by 2^level, at the bitmap's top-left corner.
                Rect target = new Rect(0, 0, (source.width() + (1 << level) - 1) >> level,
                        (source.height() + (1 << level) - 1) >> level);
                tiles[row * columns + column] = new TileKey(name, baseTileSize, source, target, cell, page, false);
            }
        }
    }

    /** Whether the column, placed at (posX, posY) at this scale, overlaps the surface horizontally. */
    public boolean isColumnVisible(int column, float posX, float posY, float scale, Size surface) {
        float left = posX + column * tileSize.width * scale;
        return left < surface.width && left + tileSize.width * scale > 0f;
    }

    public boolean isRowVisible(int row, float posX, float posY, float scale, Size surface) {
        float top = posY + row * tileSize.height * scale;
        return top < surface.height && top + tileSize.height * scale > 0f;
    }
}
