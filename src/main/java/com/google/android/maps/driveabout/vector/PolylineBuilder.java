package com.google.android.maps.driveabout.vector;

import app.geo.proj.CoordList;
import app.geo.proj.GeometryUtils;
import app.geo.proj.Vector2;

/**
 * Converts polylines into vertices, texture coordinates and triangles.
 */
public class PolylineBuilder {

  // sqrt(2)
  private static final float SQRT_2 = (float) Math.sqrt(2.0);

  /**
   * This is (sqrt(2) - 1) / 2 in 16.16 fixed point: 0.2071 * 65536 truncates to 13572.
   */
  private static final int CURVE_OFFSET =
      (int) (65536.0 * (Math.sqrt(2.0) - 1.0) / 2.0);

  // Texture coordinate tables, indexed by mask value.
  private static final int NUM_INDICES_MASK_VALUES = 9;

  /**
   * Only entries 1, 2, 4 and 8 are filled, so any other mask value finds null here.
   */
  private static final int[][] cachedIndexTables = new int[NUM_INDICES_MASK_VALUES][];

  static {
    // Set up the cached index tables.
    cachedIndexTables[1] = buildTable(1);
    cachedIndexTables[2] = buildTable(2);
    cachedIndexTables[4] = buildTable(4);
    cachedIndexTables[8] = buildTable(8);
  }

  /**
   * Three (s, t) pairs, one per cap vertex; s reaches CURVE_OFFSET beyond 0 and 1.
   */
  private static final int[] CAP_START =
      new int[] { -CURVE_OFFSET, 0x8000, 0x10000 + CURVE_OFFSET, 0x8000, 0x8000, 0x10000 };

  private static final int[] CAP_END =
      new int[] { 0x10000 + CURVE_OFFSET, 0x8000, -CURVE_OFFSET, 0x8000, 0x8000, 0x10000 };

  /**
   * Uses scratch3 to scratch5 only, because the callers keep their points in scratch1 and
   * scratch2.
   */
  private void emitCap(Vector2 a, Vector2 b, float halfWidth, int normalAngle,
      VertexBuffer vertexBuffer, TexCoordArray texCoordBuffer, boolean start) {
    // Emits the three vertices of a cap triangle at b.
    Vector2 forward = scratch3;
    Vector2 perp = scratch4;
    Vector2 v4 = scratch5;

    // forward = halfWidth * unit(from a to b)
    Vector2.subtract(b, a, forward);
    Vector2.setLength(forward, halfWidth, forward);

    // perp := perpendicular to forward, of length sqrt(2) * halfWidth
    GeometryUtils.setPerpendicular(forward, SQRT_2 * halfWidth, perp);

    // b + perp
    Vector2.add(b, perp, v4);
    vertexBuffer.addVertex(v4, normalAngle);

    // b - perp
    Vector2.subtract(b, perp, v4);
    vertexBuffer.addVertex(v4, normalAngle);

    // b + forward
    Vector2.add(b, forward, forward);
    vertexBuffer.addVertex(forward, normalAngle);

    if (texCoordBuffer != null) {
      // Both tables hold six ints, so CAP_START.length fits either one.
      texCoordBuffer.addAll(start ? CAP_END : CAP_START, 0, CAP_START.length);
    }
  }

  /**
   * The vertex order a+perp, a-perp, b-perp, b+perp is what buildLoop's triangles (0,1,2) and
   * (0,2,3) rely on.
   */
  private void emitQuadStrip(Vector2 a, Vector2 b, float halfWidth, int normalAngle,
      boolean isLoop, VertexBuffer vertexBuffer) {
    Vector2 forward = scratch3;
    Vector2 perp = scratch4;

    // forward = b - a
    Vector2.subtract(b, a, forward);

    // perp := perpendicular to forward, of length halfWidth
    GeometryUtils.setPerpendicular(forward, halfWidth, perp);

    // a + perp, a - perp, b - perp, b + perp
    Vector2.add(a, perp, forward);
    // perp is already computed, so forward can be reused as the output vertex.
    vertexBuffer.addVertex(forward, normalAngle);

    Vector2.subtract(a, perp, forward);
    vertexBuffer.addVertex(forward, normalAngle);

    Vector2.subtract(b, perp, forward);
    vertexBuffer.addVertex(forward, normalAngle);

    Vector2.add(b, perp, forward);
    vertexBuffer.addVertex(forward, normalAngle);

    if (isLoop) {
      // Extra vertex at b, used to join this segment to the next one.
      vertexBuffer.addVertex(b, normalAngle);
    }
  }

  /**
   * Each table entry is five (s, t) pairs, or ten ints, hence the offset segmentIndex * 10.
   * segmentIndex must be below the table's dimension.
   */
  public void addIndices(int numPoints, boolean needsJoin, int indicesMaskValue,
      int[] segmentCache, TexCoordArray texCoordBuffer) {
    int numSegments = numPoints - 1;
    int indicesPerSegment = (needsJoin) ? 5 : 4;

    // Allocate texture coordinates for all segments.
    texCoordBuffer.ensureCapacity(
        (numSegments * indicesPerSegment) + texCoordBuffer.getCount());

    int[] table = cachedIndexTables[indicesMaskValue];

    if (segmentCache == null || segmentCache.length == 1) {
      int segmentIndex = (segmentCache == null) ? 0 : segmentCache[0];

      // Same table entry for every segment.
      for (int i = 1; i < numPoints; i++) {
        texCoordBuffer.addAll(table, (segmentIndex * 5) * 2,
            (indicesPerSegment) * 2);
      }
    } else {
      // Table entry chosen per segment.
      for (int i = 1; i < numPoints; i++) {
        // segmentCache is read at 1 to numPoints - 1, so it needs numPoints entries and entry 0 is
        // unused.
        texCoordBuffer.addAll(table, (segmentCache[i] * 5) * 2,
            indicesPerSegment * 2);
      }
    }
  }

  /**
   * Emits the two end-cap triangles of a polyline, with optional texture coordinates and
   * triangle indices.
   */
  public void buildPolyline(CoordList coords, float width, Vector2 offset,
      int indicesMaskValue, VertexBuffer vertexBuffer, TexCoordArray texCoordBuffer,
      TriangleIndexBuffer triangles) {
    // coords must hold at least two points; with exactly two, both caps use the same segment. The
    // first cap gets its points reversed so it points away from the second point.
    int startingVertexCount = vertexBuffer.getVertexCount();

    // Six vertices: three for each cap triangle.
    // Note that we're not sharing vertices when we construct our lines.
    vertexBuffer.ensureCapacity(startingVertexCount + 6);

    if (texCoordBuffer != null) {
      // One texture coordinate per vertex.
      texCoordBuffer.ensureCapacity(texCoordBuffer.getCount() + 6);
    }

    Vector2 a0 = scratch1;
    Vector2 a1 = scratch2;
    coords.getPoint(0, a0);
    coords.getPoint(1, a1);
    Vector2.subtract(a0, offset, a0);
    Vector2.subtract(a1, offset, a1);

    // Draw the ends.
    emitCap(a1, a0, width, indicesMaskValue, vertexBuffer, texCoordBuffer, true);
    if (coords.size() > 2) {
      coords.getPoint(coords.size() - 2, a0);
      coords.getPoint(coords.size() - 1, a1);
      Vector2.subtract(a0, offset, a0);
      Vector2.subtract(a1, offset, a1);
    }
    emitCap(a0, a1, width, indicesMaskValue, vertexBuffer, texCoordBuffer, false);

    if (triangles != null) {
      int vertex = startingVertexCount + 6;
      // Indices are stored as shorts, so the last vertex must not pass Short.MAX_VALUE (32767).
      // The check runs after the vertices have been written.
      if (vertex > Short.MAX_VALUE) {
        throw new ArrayIndexOutOfBoundsException(
            vertex + " required, but we can only store " + Short.MAX_VALUE);
      }

      triangles.ensureCapacity(triangles.getIndexCount() + 6);
      triangles.addTriangle((short)startingVertexCount, (short)(startingVertexCount + 1),
          (short)(startingVertexCount + 2));
      triangles.addTriangle((short)(startingVertexCount + 3), (short)(startingVertexCount + 4),
          (short)(startingVertexCount + 5));
    }
  }

  /**
   * Splits t into dimension bands; each band's five pairs share the t at the band's centre, with s
   * = 0, 1, 1, 0, 0.5. For dimension 2 the t values are 0x4000 and 0xC000.
   */
  private static int[] buildTable(int dimension) {
    int length = dimension * 5 * 2;
    int[] table = new int[length];
    int t;
    t = 0;

    for (int i = 0; i < table.length; i += 10) {
      int vt = t + (0x8000 / dimension);
      table[i] = 0x0000;
      table[i + 1] = vt;
      table[i + 2] = 0x10000;
      table[i + 3] = vt;
      table[i + 4] = 0x10000;
      table[i + 5] = vt;
      table[i + 6] = 0;
      table[i + 7] = vt;
      table[i + 8] = 0x8000;
      table[i + 9] = vt;

      t += (0x10000 / dimension);
    }
    return table;
  }

  /**
   * Example: four closed points give three segments, 15 vertices and 3 * 2 + 2 = 8 triangles (24
   * indices).
   */
  public void buildLoop(CoordList coords, float width, boolean wasAlreadyClosed, Vector2 offset,
      int indicesMaskValue, VertexBuffer vertexBuffer, TriangleIndexBuffer triangles) {
    int numVertices = coords.size();
    int numSegments = numVertices - 1;
    int startingVertexCount = vertexBuffer.getVertexCount();
    int verticesPerLoop = (wasAlreadyClosed) ? 5 : 4;
    int totalVertices = verticesPerLoop * numSegments;

    Vector2 a1 = scratch1;
    Vector2 a2 = scratch2;

    // Four vertices per segment, plus one join vertex if requested.
    // Note that we're not sharing vertices when we construct our loops.
    vertexBuffer.ensureCapacity(vertexBuffer.getVertexCount() + totalVertices);

    coords.getPoint(0, a2);
    Vector2.subtract(a2, offset, a2);

    for (int i = 1; i < numVertices; i++) {
      coords.getPoint(i, a1);
      Vector2.subtract(a1, offset, a1);

      emitQuadStrip(a2, a1, width, indicesMaskValue, wasAlreadyClosed, vertexBuffer);

      // Swapping makes the current point the next segment's start without allocating.
      Vector2 temp = a1;
      a1 = a2;
      a2 = temp;
    }

    if (triangles != null) {
      int lastVertex = (startingVertexCount + totalVertices);
      if (lastVertex > Short.MAX_VALUE) {
        throw new ArrayIndexOutOfBoundsException(
            lastVertex + " required, but we can only store " + Short.MAX_VALUE);
      }

      Vector2 a0 = scratch3;
      Vector2 forward0 = scratch4;
      Vector2 forward1 = scratch5;

      // Two triangles per segment, plus one join triangle between consecutive segments
      // if joins are requested.
      int totalNumTriangles = (wasAlreadyClosed) ? 2 * numSegments + (numSegments - 1)
          : 2 * numSegments;
      triangles.ensureCapacity(totalNumTriangles * 3 + triangles.getIndexCount());

      // Add all the vertex indices for each segment (2 triangles).
      for (int i = 0; i < numSegments; i++) {
        int vertexIndex = (startingVertexCount + (i * verticesPerLoop));

        triangles.addTriangle((short) (vertexIndex + 0), (short) (vertexIndex + 1),
            (short) (vertexIndex + 2));

        triangles.addTriangle((short) (vertexIndex + 0), (short) (vertexIndex + 2),
            (short) (vertexIndex + 3));
      }

      // Join consecutive segments, on the side given by the turn direction.
      if (wasAlreadyClosed) {
        // The joins use raw coords without subtracting offset, which cancels out in the
        // differences.
        for (int i = 0; i < numSegments - 1; i++) {
          coords.getPoint(i, a0);
          coords.getPoint(i + 1, a1);
          coords.getPoint(i + 2, a2);
          Vector2.subtract(a1, a0, forward0);
          Vector2.subtract(a2, a1, forward1);
          long cross = GeometryUtils.cross(forward0, forward1);
          // A zero cross product (collinear segments) takes the else branch.
          boolean forwardTriangleIsFrontfacing = (cross > 0L);
          int vertexIndex = (startingVertexCount + (i * verticesPerLoop));

          // Vertex +4 is this segment's join vertex at b; +5 and +6 are the next segment's a+perp
          // and a-perp. The join fills the -perp side when cross > 0 and the +perp side otherwise.
          if (forwardTriangleIsFrontfacing) {
            triangles.addTriangle((short) (vertexIndex + 2), (short) (vertexIndex + 6),
                (short) (vertexIndex + 4));
          } else {
            triangles.addTriangle((short) (vertexIndex + 3), (short) (vertexIndex + 4),
                (short) (vertexIndex + 5));
          }
        }
      }
    }
  }

  /**
   * Emits the pairs of vertices for {@code coords}, one pair per line segment.
   *
   * @param coords the coordinates to convert into vertices
   * @param offset the offset to subtract from each vertex during conversion
   * @param indicesMaskValue the value stored with each vertex
   * @param vertexBuffer the {@code VertexBuffer} into which vertices are written
   */
  public void emitLineVertices(CoordList coords, Vector2 offset, int indicesMaskValue,
      VertexBuffer vertexBuffer) {
    // Vertices are not shared: three points give p0, p1, p1, p2. At least one point is needed for
    // coords.get(0).
    int numVertices = coords.size();

    // A line has two vertices per segment.
    vertexBuffer.ensureCapacity(vertexBuffer.getVertexCount() + 2 * (numVertices - 1));

    Vector2 a = scratch1;
    Vector2 b = scratch2;

    coords.getPoint(0, a);
    Vector2.subtract(a, offset, a);

    for (int i = 1; i < numVertices; i++) {
      coords.getPoint(i, b);
      Vector2.subtract(b, offset, b);

      vertexBuffer.addVertex(a, indicesMaskValue);
      vertexBuffer.addVertex(b, indicesMaskValue);

      Vector2 temp = a;
      a = b;
      b = temp;
    }
  }

  /**
   * These scratch vectors are shared by every call, so calls on one builder must not overlap
   * across threads.
   */
  private final Vector2 scratch1 = new Vector2();
  private final Vector2 scratch2 = new Vector2();
  private final Vector2 scratch3 = new Vector2();
  private final Vector2 scratch4 = new Vector2();
  private final Vector2 scratch5 = new Vector2();
}
