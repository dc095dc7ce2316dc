/*
 * Keeps a fixed-size array of 16-bit indices in a native-order direct buffer, paired with a native
 * index array created through the core. setIndex writes into the buffer and marks it dirty. The
 * dirty flag lets a caller upload the buffer only when it has changed.
 */
package jp.welvimex.android.mars.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class IndexBuffer {

    public final ViewerCore core;

    public byte[] indices;
    public final ByteBuffer buffer;
    public boolean dirty;
    public final int capacity;

    public IndexBuffer(ViewerCore core, int numIndices) {
        this.core = core;
        // The count is checked before any core call, so a negative size fails without creating a
        // native array.
        if(numIndices < 0) throw new IllegalArgumentException();

        core.checkNotDestroyed();
        ViewerCore.assertMainThread();

        // A null indices array later means destroyed, and checkNotDestroyed relies on that.
        indices = ViewerCore.createIndexArray(core, core.nativeContext, numIndices);

        // 1 インデックスあたり 2 バイト
        buffer = ByteBuffer.allocateDirect(numIndices * 2)
            .order(ByteOrder.nativeOrder());
        // Starting dirty ensures the first upload happens even if no index is ever set.
        dirty = true;
        capacity = numIndices;
    }

    public final void checkNotDestroyed() {
        core.checkNotDestroyed();
        if(indices == null)
            throw new IllegalStateException("destroy has been called.");
    }

    public final void setIndex(int index, int value) {
        if(index < 0 ||
            index >= capacity)
            throw new IllegalArgumentException();
        // The upper bound is 65535 because each value is stored in two bytes as a short.
        if(value < 0 ||
            value > 65535)
            throw new IllegalArgumentException("Index must be 16-bit unsigned integer.");

        checkNotDestroyed();
        // This is an absolute put at byte offset index*2, so index 3 lands at bytes 6 and 7 and
        // the buffer position is left unchanged. For example, 65535 is stored as the short -1,
        // whose bits are the same unsigned value.
        buffer.putShort(index * 2, (short)value);
        dirty = true;
    }
}
