package app.reader.page;

import android.graphics.Bitmap;

/**
 * Mutable per-page data; every field is public and none is set here.
 */
public final class PageInfo {
    public int pageIndex;
    public String pageLabel;

    public float scale;
    public String fileName;
    public String title;
    public String author;

    public Bitmap thumbnail;

    public int height;

    public int width;

    public Margins margins;

    public int spacing;

    public FadeDrawable fadeIn;
    public FadeDrawable fadeOut;

    public int startX, startY;
    public int endX, endY;

    public boolean vertical;

    public int rotation;
}
