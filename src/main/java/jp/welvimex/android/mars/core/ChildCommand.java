package jp.welvimex.android.mars.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A vertex array of the display target, mirrored to the engine. Each vertex takes 24 bytes: x, y,
 * z, u, v as floats and an ARGB colour. selectVertex picks the vertex the setters write; upload
 * sends the array, bind makes it the one the next draw records use.
 */
public final class ChildCommand {
    public static final int VERTEX_SIZE = 24;

    public final ViewerCore core;
    public final int capacity;
    public final ByteBuffer buffer;
    public byte[] handle;
    public int vertex;

    public ChildCommand(ViewerCore core, int capacity) {
        this.core = core;
        this.capacity = capacity;
        this.buffer = ByteBuffer.allocate(capacity * VERTEX_SIZE).order(ByteOrder.BIG_ENDIAN);
        this.handle = ViewerCore.createVertexArray(core, core.nativeContext, capacity);
    }

    private void checkNotDestroyed() {
        core.checkNotDestroyed();
        ViewerCore.assertMainThread();
        if (handle == null) {
            throw new IllegalStateException("destroy has been called.");
        }
    }

    public final void selectVertex(int index) {
        if (index < 0 || index >= capacity) {
            throw new IndexOutOfBoundsException("vertex=" + index);
        }
        vertex = index;
    }

    public final void setPosition(float x, float y, float z) {
        int offset = vertex * VERTEX_SIZE;
        buffer.putFloat(offset, x);
        buffer.putFloat(offset + 4, y);
        buffer.putFloat(offset + 8, z);
    }

    public final void setTexCoord(float u, float v) {
        int offset = vertex * VERTEX_SIZE;
        buffer.putFloat(offset + 12, u);
        buffer.putFloat(offset + 16, v);
    }

    public final void setColor(int argb) {
        buffer.putInt(vertex * VERTEX_SIZE + 20, argb);
    }

    public final void upload() {
        checkNotDestroyed();
        buffer.clear();
        ViewerCore.updateVertexArray(core, handle, core.nativeContext, buffer);
    }

    public final void bind() {
        checkNotDestroyed();
        ViewerCore.bindVertexArray(core, handle, core.nativeContext);
    }

    public final void destroy() {
        if (handle != null) {
            if (core.nativeContext != null) {
                ViewerCore.destroyVertexArray(core, handle);
            }
            handle = null;
        }
    }
}
