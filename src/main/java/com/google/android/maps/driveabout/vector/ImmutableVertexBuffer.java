package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

/**
 * Simple immutable specialization of VertexBuffer.
 * When created it can accept source data only. It is impossible to add or change anything once it's created.
 * Certain methods have been overridden to throw UnsupportedOperationException.
 */
final class ImmutableVertexBuffer extends VertexBuffer {

  /**
   * The source array is stored as given and holds three ints per vertex. Capacity equals the
   * vertex count, so there is no spare room.
   */
  ImmutableVertexBuffer(int[] source) {
    vertexData = source;
    vertexCount = source.length / 3;
    capacity = vertexCount;
  }

  @Override
  public void addVertex(Vector2 point, int zValue) {
    throw new UnsupportedOperationException("Immutable");
  }

  @Override
  public void clear() {
    throw new UnsupportedOperationException("Immutable");
  }

}
