package tiles;

/**
 * Loads one tile of a ReaderSession: kind 1 is the page's base tile, kind 2 a tile of a pyramid
 * level. Lower priority numbers, the earlier requests, are taken first. When the bitmap is drawn,
 * a TileDelivery marks offsets[generation] on the session's render thread.
 */
public final class TileLoadTask extends TileJob implements Comparable<TileLoadTask> {
    public final ReaderSession owner;
    public final int kind;
    public final long priority;
    public final TileKey key;
    public final int[] offsets;
    public final int generation;
    public final TileKey sourceKey;

    public TileLoadTask(ReaderSession owner, int kind, long priority, TileKey key, int[] offsets, int generation, TileKey sourceKey) {
        this.owner = owner;
        this.kind = kind;
        this.priority = priority;
        this.key = key;
        this.offsets = offsets;
        this.generation = generation;
        this.sourceKey = sourceKey;
    }

    @Override
    public int compareTo(TileLoadTask other) {
        return Long.compare(priority, other.priority);
    }

    @Override
    public void onError(Throwable t) {
        // The task leaves the pending map, so the next schedule asks for the tile again. A failed
        // base tile is reported like a failed page.
        owner.scheduler.execute(() -> owner.pending.remove(key, this));
        if (kind == 1) {
            owner.consumer.post(() -> owner.container.handleError(key.name, t));
        }
    }
}
