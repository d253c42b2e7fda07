/*
 * Collects texture coordinates as pairs of fixed-point ints in a growable array and hands them to
 * OpenGL ES as a fixed-point texture pointer. Pairs are appended by float, by raw fixed value or
 * by bulk copy. The first bind copies them once into a native buffer, and later binds reuse it.
 * reset starts over empty at the current capacity.
 */
package com.google.android.maps.driveabout.vector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

// Texture coordinates as 16.16 fixed-point (s, t) pairs.
public class TexCoordArray {
  int[] data;
  int count;
  int capacity;
  private IntBuffer buffer;
  /**
   * Four corner pairs at 0 and 0x10000, which is 1.0 in 16.16 fixed point.
   */
  public static final TexCoordArray UNIT_TEXCOORDS = new VisibilityListener(new int[] {
      0x0000, 0x0000,
      0x0000, 0x10000,
      0x10000, 0x0000,
      0x10000, 0x10000
  });

  TexCoordArray() {
  }

  public TexCoordArray(int capacity) {
    this.capacity = capacity;
    reset();
  }

  /**
   * Copies count pairs into a direct, native-order buffer and releases the int array; reset
   * allocates a new array before any further adds.
   */
  private void toNativeBuffer() {
    int size = this.count * 2;
    ByteBuffer vbb =
        ByteBuffer.allocateDirect(size * 4);
    vbb.order(ByteOrder.nativeOrder());
    buffer = vbb.asIntBuffer();
    buffer.put(data, 0, size);
    data = null;
  }

  public int getCount() {
    return count;
  }

  public void addTexCoord(float s, float t) {
    int index = count++ * 2;
    // Scales by 65536 and rounds; e.g. 0.5 becomes 0x8000.
    data[index] = Math.round(s * (1 << 16));
    data[index + 1] = Math.round(t * (1 << 16));
  }

  public void ensureCapacity(int capacity) {
    if (capacity > this.capacity) {
      // Grows to at least double the old capacity; e.g. capacity 10 asked for 12 becomes 20, an
      // array of 40 ints.
      capacity = Math.max(capacity, this.capacity * 2 );
      int[] newData = new int[capacity * 2];
      System.arraycopy(data, 0, newData, 0, this.capacity * 2);
      data = newData;
      this.capacity = capacity;
    }
  }

  public void addFixedTexCoord(int x, int y) {
    int index = count++ * 2;
    data[index] = x;
    data[index + 1] = y;
  }

  public void bindTexCoords(GL10 gl) {
    if (buffer == null) {
      toNativeBuffer();
    }
    buffer.position(0);
    gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, buffer);
  }

  public void bindTexCoordsAt(GL10 gl, int offset) {
    if (buffer == null) {
      toNativeBuffer();
    }
    // offset counts pairs, so it is doubled to index ints.
    buffer.position(offset * 2);
    gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, buffer);
  }


  /**
   * Copies length ints without growing the array, so callers reserve room with ensureCapacity
   * first; length is expected to be even, since count advances by pairs.
   */
  public void addAll(int[] data, int start, int length) {
    System.arraycopy(data, start, this.data, count * 2, length);
    count += (length / 2);
  }

  public void reset() {
    count = 0;
    data = new int[capacity * 2];
    buffer = null;
  }
}
