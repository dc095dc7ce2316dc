package queue;

import java.util.Comparator;

import tiles.TileLoadTask;

/**
 * The order of the tile-worker queues (AppHelper's worker role, kind 2): tile loads by their own
 * priority.
 */
public final class BufferPool implements Comparator<Object> {
    public final int kind;

    public BufferPool(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return ((TileLoadTask) a).compareTo((TileLoadTask) b);
    }
}
