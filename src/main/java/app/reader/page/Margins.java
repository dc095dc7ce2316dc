/*
 * Immutable holder of four integer margins, one per side, each set once in the constructor.
 */
package app.reader.page;

public final class Margins {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
