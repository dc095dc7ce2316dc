/*
 * Immutable float width and height that rejects NaN and infinite values, with value equality.
 */
package tiles;

public final class SizeF {

    public final float width, height;

    public SizeF(float width, float height) {
        requireFinite(width, "width");
        requireFinite(height, "height");
        this.width = width;
        this.height = height;
    }

    /**
     * Zero and negative values pass; the message names the argument, as in "width must not be
     * NaN.".
     */
    public static void requireFinite(float value, String name) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException(name.concat(" must not be NaN."));
        }
        if (Float.isInfinite(value)) {
            throw new IllegalArgumentException(name.concat(" must not be infinite."));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof SizeF) {
            SizeF other = (SizeF) obj;
            // Float == treats 0.0 and -0.0 as equal, while a NaN is already ruled out by the
            // constructor.
            return width == other.width && height == other.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0 because floatToIntBits gives different bits for -0.0, and equal
        // objects must hash alike.
        return (width == 0f ? 0 : Float.floatToIntBits(width))
                ^ (height == 0f ? 0 : Float.floatToIntBits(height));
    }

    @Override
    public String toString() {
        return "width=" + width + ", height=" + height;
    }
}
