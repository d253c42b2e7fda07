/*
 * Stores a triangle mesh as a flat int array with three ints per vertex and nine per triangle. It
 * reads and writes the vertices relative to a parent tile key, and compares meshes by their array
 * contents.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * A list of triangles, stored as packed vertex coordinates (three ints per vertex).
 */
public final class TriangleList {

  private int[] data;

  private TriangleList(int[] data) {
    this.data = data;
  }

  public static TriangleList read(DataInput input, TileKey parent) throws IOException {
    int nvertices = VarIntCodec.readVarInt(input);
    // The count must be non-negative and whole triangles (a multiple of 3), and small enough that
    // 3*n does not overflow; for example, 7 is rejected.
    if (nvertices < 0 || nvertices > Integer.MAX_VALUE / 3 || nvertices % 3 != 0) {
      throw new IOException("Malformed TriangleList, " + nvertices + " vertices");
    }
    int[] data = new int[3*nvertices];
    for (int i=0; i < nvertices; i++) {
      // Each vertex is decoded against the parent key into vertex slot i of the array.
      Vector2.readInto(input, parent, data, i);
    }
    return new TriangleList(data);
  }

  public int getTriangleCount() {
    // For example, 27 ints hold 9 vertices, which is 3 triangles.
    return data.length / 9;
  }

  public void getTriangle(int i, Vector2 temp1, Vector2 temp2, Vector2 temp3) {
    // Converts the triangle index to an int offset: triangle 2 starts at 18.
    i *= 9;
    temp1.set(data[i], data[i + 1], data[i + 2]);
    temp2.set(data[i + 3], data[i + 4], data[i + 5]);
    temp3.set(data[i + 6], data[i + 7], data[i + 8]);
  }
  
  /**
   * Writes the vertex count, then each vertex against the parent key, matching `read`.
   */
  public void write(TileKey parent, DataOutput output) throws IOException {
    int count = getVertexCount();
    VarIntCodec.writeVarInt(output, count);
    for (int i=0; i < count; i++) {
      Vector2.writeFrom(data, i, parent, output);
    }
  }

  public int getVertexCount() {
    return data.length / 3;
  }

  @Override
  public boolean equals(Object o) {
    boolean out;
    if (o instanceof TriangleList) {
      TriangleList l = (TriangleList) o;
      out = Arrays.equals(data, l.data);
    } else {
      out = false;
    }
    return out;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(data);
  }
}
