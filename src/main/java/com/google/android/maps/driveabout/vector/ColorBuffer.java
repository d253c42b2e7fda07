/*
 * Collects per-vertex colors in a growable byte array, four bytes per vertex. The first bindColors
 * call copies them into a direct buffer for the GL color pointer and drops the array. After that,
 * nothing can be appended or grown until reset allocates a fresh array.
 */
package com.google.android.maps.driveabout.vector;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ColorBuffer {

  private int count;

  private ByteBuffer buffer;

  private byte[] bytes;

  private int capacity;

  public ColorBuffer(int capacity) {
    this.capacity = capacity;
    reset();
  }

  public int size() {
    return count;
  }

  /**
   * Growth is at least double, so capacity 10 with 12 required becomes 20. Neither append method
   * checks room, so callers must call this first.
   */
  public void ensureCapacity(int requiredSize) {
    if (requiredSize > capacity) {
      int newCapacity = Math.max(requiredSize, capacity * 2);
      byte[] newColors = new byte[4 * newCapacity];
      System.arraycopy(bytes, 0, newColors, 0, 4 * capacity);
      bytes = newColors;
      capacity = newCapacity;
    }
  }

  /**
   * Stores the int's bytes unchanged, in A, R, G, B order.
   */
  public void appendColorArgb(int color, int repeat) {
    for (int i = 0; i < repeat; i++) {
      int idx = 4 * (count++);
      bytes[idx] = (byte) (color >>> 24);
      bytes[idx + 1] = (byte) (color >>> 16);
      bytes[idx + 2] = (byte) (color >>> 8);
      bytes[idx + 3] = (byte) color;
    }
  }

  public void bindColors(GL10 gl) {
    if (buffer == null) {
      int byteCount = 4 * count;
      buffer = ByteBuffer.allocateDirect(byteCount);
      buffer.put(bytes, 0, byteCount);

      // at this point bytes array is no longer needed
      bytes = null;
    }

    // start reading from position 0 again
    buffer.position(0);
    gl.glColorPointer(4, 5121, 0, buffer);
  }

  public void reset() {
    count = 0;
    bytes = new byte[4 * capacity];
    buffer = null;
  }

  /**
   * Reorders an ARGB int into R, G, B, A bytes, so 0x80FF0000 is stored as FF 00 00 80.
   */
  public void appendColor(int color, int repeat) {
    for (int m = 0; m < repeat; m++) {
      int n = (count++) * 4;
      bytes[n] = (byte) (color >>> 16);
      bytes[n + 1] = (byte) (color >>> 8);
      bytes[n + 2] = (byte) color;
      bytes[n + 3] = (byte) (color >>> 24);
    }
  }
}
