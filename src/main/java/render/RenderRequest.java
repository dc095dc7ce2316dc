package render;

/**
 * Options of one page draw, handed through AbstractPdfSource.drawTile and renderPage to the
 * source; kind tells the requests apart.
 */
public final class RenderRequest {
    public final int kind;

    public RenderRequest(int kind) {
        this.kind = kind;
    }
}
