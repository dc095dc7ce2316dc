package tiles;

/**
 * Asks a RenderWorker for the size of the page label ("loadId_key"), for session; tileSize and
 * levelCount shape the tile pyramid built once the size is known.
 */
public final class LoadRequest extends TileJob {
    public final ReaderSession session;
    public final String pageKey;
    public final int tileSize;
    public final String label;
    public final int levelCount;

    public LoadRequest(ReaderSession session, String pageKey, int tileSize, String label, int levelCount) {
        this.session = session;
        this.pageKey = pageKey;
        this.tileSize = tileSize;
        this.label = label;
        this.levelCount = levelCount;
    }

    @Override
    public void onError(Throwable t) {
        if (!cancelled) {
            session.consumer.post(() -> session.container.handleError(label, t));
        }
    }
}
