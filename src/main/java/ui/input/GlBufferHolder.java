/*
 * Keeps a CPU-side direct buffer mirroring one GL buffer object, either 16-bit indices or
 * interleaved vertices. The put methods write into the local buffer and set dirty, and upload
 * copies the whole buffer to GL when dirty. Constructors and upload call GLES20, so they need a
 * current GL context on the calling thread.
 */
package ui.input;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * bufferType selects the role: 1 holds indices, 2 holds vertices.
 */
public final class GlBufferHolder {

  public final int bufferType;
  public final Object buffer;
  public int capacity;
  public boolean dirty;

  public Object bufferName;

  public GlBufferHolder() {
    this.bufferType = 1;
    // Capacity is in bytes here: 36 bytes hold 18 shorts, matching putIndex's offset range 0 to
    // 17.
    this.capacity = 36;
    this.buffer = ByteBuffer.allocateDirect(36).order(ByteOrder.nativeOrder()).asShortBuffer();
    int[] bufferName = new int[1];
    this.bufferName = bufferName;

    GLES20.glGenBuffers(1, bufferName, 0);
    GLES20.glBindBuffer(34963, ((int[])this.bufferName)[0]);
    // Passing null allocates GL storage without data; upload fills it later.
    GLES20.glBufferData(34963, 36, null, 35048);
    GLES20.glBindBuffer(34963, 0);
    this.dirty = true;
  }

  public GlBufferHolder(int max) {
    this.bufferType = 2;
    // Checked before any allocation, so a negative length leaves no GL buffer behind.
    if(max < 0) {
      throw new IllegalArgumentException("Length cannot be negative.");
    }

    this.capacity = max;
    // Each vertex takes 24 bytes: position as three floats at 0 to 11, texture coordinates as two
    // floats at 12 to 19, and RGBA bytes at 20 to 23.
    int vertexCapacity = max * 24;
    this.buffer = ByteBuffer.allocateDirect(vertexCapacity).order(ByteOrder.nativeOrder());
    int[] bufferName = new int[1];
    this.bufferName = bufferName;
    GLES20.glGenBuffers(1, bufferName, 0);
    GLES20.glBindBuffer(34962, ((int[])this.bufferName)[0]);
    GLES20.glBufferData(34962, vertexCapacity, null, 35048);
    GLES20.glBindBuffer(34962, 0);
    this.dirty = true;
  }

  public void checkIndex(int index) {
    int capacity = this.capacity;
    if(index >= 0 && index < capacity) {
      return;
    }

    throw new IndexOutOfBoundsException("Index must be between 0 and " + (capacity - 1) + ", index=" + index);
  }

  public void putIndex(int offset, int index) {
    if(offset < 0 || offset >= 18) {
      throw new IllegalArgumentException("Offset out of bounds.");
    }
    // Values up to 65535 fit because the cast to short keeps the low 16 bits, which GL reads as
    // unsigned.
    if(index < 0 || index > 65535) {
      throw new IllegalArgumentException("Index must be a 16-bit unsigned integer.");
    }

    ((ShortBuffer)(this.buffer)).put(offset, (short) index);
    this.dirty = true;
  }

  public void putColor(int index, int rgba) {
    this.checkIndex(index);
    ByteBuffer buffer = (ByteBuffer)(this.buffer);
    ((Buffer)buffer).position(index * 24 + 20);
    buffer.put((byte) Color.red(rgba))
            .put((byte) Color.green(rgba))
            .put((byte) Color.blue(rgba))
            .put((byte) Color.alpha(rgba));
    this.dirty = true;
  }

  public void putPosition(int index, float x, float y) {
    this.checkIndex(index);
    ByteBuffer buffer = (ByteBuffer)(this.buffer);
    ((Buffer)buffer).position(index * 24);
    // Z is always written as 0, so positions are flat.
    buffer.putFloat(x).putFloat(y).putFloat(0);
    this.dirty = true;
  }

  public void putTexCoord(int index, float u, float v) {
    this.checkIndex(index);
    ByteBuffer buffer = (ByteBuffer)(this.buffer);
    ((Buffer)buffer).position(index * 24 + 12);
    buffer.putFloat(u).putFloat(v);
    this.dirty = true;
  }

  /**
   * Sends the whole buffer whenever anything changed. The position is reset because the put
   * methods leave it mid-buffer. Indices go to the element array buffer, vertices to the array
   * buffer.
   */
  public void upload() {
    Buffer buffer = (Buffer)(this.buffer);
    if(this.dirty) {
      int[] nameArray = (int[])this.bufferName;
      if(nameArray != null) {
        buffer.position(0);

        int target = this.bufferType == 1 ? 34963 : 34962;
        // Both branches give a size in bytes: 36 for indices, max * 24 for vertices.
        int size = this.bufferType == 1 ? this.capacity : buffer.capacity();
        GLES20.glBindBuffer(target, nameArray[0]);
        GLES20.glBufferSubData(target, 0, size, buffer);
        GLES20.glBindBuffer(target, 0);
        this.dirty = false;
      }
    }
  }
}
