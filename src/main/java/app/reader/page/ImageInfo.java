package app.reader.page;

/** The size and MIME type of an image, read from its header. */
public final class ImageInfo {
    public final int width;
    public final int height;
    public final String mimeType;

    public ImageInfo(int width, int height, String mimeType) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
    }
}
