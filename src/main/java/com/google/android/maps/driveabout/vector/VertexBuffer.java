package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A growable list of vertices, three 16.16 fixed-point ints (x, y, z) each, uploaded to a direct
 * buffer on the first bind.
 */
public class VertexBuffer {

  /**
   * Square from -1 to 1 around the origin, as a four-vertex triangle strip whose first vertex is
   * the top left, so it matches {@link TexCoordArray#UNIT_TEXCOORDS}.
   */
  public static final VertexBuffer UNIT_QUAD = new ImmutableVertexBuffer(new int[] {
      -0x10000, 0x10000, 0,
      -0x10000, -0x10000, 0,
      0x10000, 0x10000, 0,
      0x10000, -0x10000, 0
  });

  /**
   * Square from 0 to 1, the tile quad: drawn at a tile's min corner and scaled by its width.
   */
  public static final VertexBuffer UNIT_SQUARE = new ImmutableVertexBuffer(new int[] {
      0, 0x10000, 0,
      0, 0, 0,
      0x10000, 0x10000, 0,
      0x10000, 0, 0
  });

  /**
   * Strip from x 0 to 1 with y from 0.5 down to -0.5, the quad a path label segment is scaled
   * onto.
   */
  public static final VertexBuffer textured = new ImmutableVertexBuffer(new int[] {
      0, 0x8000, 0,
      0, -0x8000, 0,
      0x10000, 0x8000, 0,
      0x10000, -0x8000, 0
  });

  /**
   * Three ints per vertex, so its length is capacity * 3.
   */
  int[] vertexData;
  int vertexCount;
  int capacity;
  private IntBuffer buffer;

  VertexBuffer() {
  }

  public VertexBuffer(int capacity) {
    this.capacity = capacity;
    clear();
  }

  public int getVertexCount() {
    return vertexCount;
  }

  /**
   * Capacity counts vertices and at least doubles, like the other buffers.
   */
  public void ensureCapacity(int capacity) {
    if (capacity > this.capacity) {
      capacity = Math.max(capacity, this.capacity * 2);
      int[] newData = new int[capacity * 3];
      System.arraycopy(vertexData, 0, newData, 0, this.capacity * 3);
      vertexData = newData;
      this.capacity = capacity;
    }
  }

  /**
   * Stores the point divided by scale in 16.16 fixed point, so a point at scale units becomes 1.0.
   * There is no capacity check here; call ensureCapacity first.
   */
  public void addVertex(Vector2 point, int scale) {
    int index = vertexCount++ * 3;
    vertexData[index] = (int) (((long) point.getX() << 16) / scale);
    vertexData[index + 1] = (int) (((long) point.getY() << 16) / scale);
    vertexData[index + 2] = (int) (((long) point.getZ() << 16) / scale);
  }

  /**
   * The first bind copies the vertices into a direct buffer and drops the array, so adding
   * vertices afterwards needs clear() first.
   */
  public void bindVertices(GL10 gl) {
    if (buffer == null) {
      ByteBuffer bytes = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
      bytes.order(ByteOrder.nativeOrder());
      buffer = bytes.asIntBuffer();
      buffer.put(vertexData, 0, vertexCount * 3);
      vertexData = null;
    }
    buffer.position(0);
    gl.glVertexPointer(3, GL10.GL_FIXED, 0, buffer);
  }

  public void clear() {
    vertexCount = 0;
    vertexData = new int[capacity * 3];
    buffer = null;
  }
}
