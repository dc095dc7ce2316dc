/*
 * Immutable key for one tile: a name, a power-of-two size, four rectangles and a flag. Equality
 * and hashing cover every field, which lets the key index the session's pending map.
 */
package tiles;

import android.graphics.Rect;


public final class TileKey {

    /**
     * TileScheduler sends loads for keys with true to loader.third and those with false to
     * loader.fourth.
     */
    public final boolean flag;
    public final int size;
    public final String name;

    /**
     * These are not checked for null, yet equals and hashCode call them, so each must be non-null.
     * Changing a Rect after the key is in a map changes its hash.
     */
    public final Rect sourceRect, targetRect, boundsRect, clipRect;

    public TileKey(String name, int size, Rect sourceRect, Rect targetRect,
                   Rect boundsRect, Rect clipRect, boolean flag) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        // size & (size - 1) clears the lowest set bit. 256 & 255 is 0 and passes, 384 & 383 is 256
        // and fails, and size < 1 rejects zero and negatives.
        if (size < 1 || (size & size - 1) != 0) {
            throw new IllegalArgumentException("size is not a power of 2");
        }

        this.name = name;
        this.size = size;
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.boundsRect = boundsRect;
        this.clipRect = clipRect;
        this.flag = flag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof TileKey))
            return false;

        TileKey other = (TileKey) obj;
        if (!name.equals(other.name))
            return false;
        if (size != other.size)
            return false;
        if (!sourceRect.equals(other.sourceRect))
            return false;
        if (!targetRect.equals(other.targetRect))
            return false;
        if (!boundsRect.equals(other.boundsRect))
            return false;
        if (!clipRect.equals(other.clipRect))
            return false;
        if (flag != other.flag)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = ((527 + name.hashCode()) * 31 + size) * 31;
        hash = (sourceRect.hashCode() + hash) * 31;
        hash = (targetRect.hashCode() + hash) * 31;
        hash = (boundsRect.hashCode() + hash) * 31;

        return (clipRect.hashCode() + hash) * 31 + (flag ? 1231 : 1237);
    }
}
