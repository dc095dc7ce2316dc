/*
 * Immutable integer width and height, both required to be positive, with value equality; it holds
 * cached page sizes and the scheduler's padded surface.
 */
package tiles;

public final class Size {
    public final int width, height;

    public Size(int width, int height) {
        // A zero or negative value on either side throws, so an empty view or a page with no size
        // can never form a Size.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width=" + width + ", height=" + height);
        }
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof Size) {
            Size other = (Size) obj;
            return width == other.width && height == other.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Rotating the width keeps sizes such as 2x3 and 3x2 apart
        return (width << 16 | width >>> 16) ^ height;
    }

    @Override
    public String toString() {
        return "width=" + width + ", height=" + height;
    }
}
