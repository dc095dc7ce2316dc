package app.reader.page;

import android.graphics.Bitmap;

/**
 * The reader configuration that BookPageView applies to its engine; every field is public and set
 * by the page view and the viewer screen.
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

    public int textColor;
    public int pageBackgroundColor;
    public int fontSizePercent;
    public float lineSpacing;
    public int backgroundColor;
    public String userStyleSheet;
    public int fitMode;
    public int columnMode;
}
