package imagesource;

import app.pager.StringSource;

/** The position of a page of an image book: the page's own path. */
public final class ImagePathSource implements StringSource {
    public final String path;

    public ImagePathSource(String path) {
        this.path = path;
    }

    @Override
    public boolean accepts(String str) {
        return this.path.equals(str);
    }

    @Override
    public String get() {
        return this.path;
    }
}
