/*
 * Immutable snapshot of how one page sits on the drawing surface. The constructor derives
 * displayedArea, the part of the drawing rectangle that lies inside the surface, as percentages of
 * that rectangle.
 */
package app.pager;

import android.graphics.RectF;

import tiles.Size;

import java.util.ArrayList;

// Display status of a single page.
public final class PageStatus {

    public final String key;
    public final int pageIndex;
    public final int errorImageIndex;
    public final Size surfaceSize;
    public final Size size;
    public final RectF drawingArea; // Content rectangle.
    public final RectF displayedArea; // Visible part of the drawing area, in percent of its size.
    public final ArrayList linkBoundingBoxes; // Links
    public final boolean isBlankPage;

    public PageStatus(String key, int pageIndex, int errorImageIndex, Size surfaceSize, Size size,
            RectF drawingArea, ArrayList linkBoundingBoxes, boolean isBlankPage) {
        this.key = key;
        this.pageIndex = pageIndex;
        this.errorImageIndex = errorImageIndex;
        this.surfaceSize = surfaceSize;
        this.size = size;
        this.drawingArea = drawingArea;
        // Each edge is measured from the drawing area's own origin. A negative left or top is
        // clipped at the surface edge, and a right or bottom past the surface is cut back by the
        // overhang.
        float w = drawingArea.width(), h = drawingArea.height();
        float left = drawingArea.left;
        if (left < 0)
            left = -left;
        else
            left = 0;
        float top = drawingArea.top;
        if (top < 0)
            top = -top;
        else
            top = 0;
        float right = drawingArea.right;
        if (right > surfaceSize.width)
            right = w - (right - surfaceSize.width);
        else
            right = w;
        float bottom = drawingArea.bottom;
        if (bottom > surfaceSize.height)
            bottom = h - (bottom - surfaceSize.height);
        else
            bottom = h;
        // Take a drawing area from (-50, 0) to (250, 400) on a 200x300 surface. Then w is 300, h
        // is 400, left is 50, right is 250 and bottom is 300, giving about (16.7, 0, 83.3, 75).
        this.displayedArea = new RectF(left / w * 100f, top / h * 100f, right / w * 100f, bottom / h * 100f);
        this.linkBoundingBoxes = linkBoundingBoxes;
        this.isBlankPage = isBlankPage;
    }

    public final float getScaleRatio() {
        // Ratio of drawn width to page width; a 600-wide page drawn 300 wide gives 0.5.
        return drawingArea.width() / size.width;
    }

    @Override
    public final String toString() {
        return "PageStatus(key=" + key + ", pageIndex=" + pageIndex + ", errorImageIndex=" +
                errorImageIndex + ", surfaceSize=" + surfaceSize + ", size=" + size + ", drawingArea=" +
                drawingArea + ", displayedArea=" + displayedArea + ", linkBoundingBoxes=" +
                linkBoundingBoxes + ", isBlankPage=" + isBlankPage + ")";
    }
}
