package app.overlay;

/**
 * One link area of a page as a highlight view: key "page:index" and the view size in pixels.
 */
public final class OverlaySpec {
    public final String key;
    public final int width;
    public final int height;

    public OverlaySpec(String key, int width, int height) {
        this.key = key;
        this.width = width;
        this.height = height;
    }
}
