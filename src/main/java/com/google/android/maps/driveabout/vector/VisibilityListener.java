package com.google.android.maps.driveabout.vector;

/**
 * Texture coordinates fixed at construction, like {@link ImmutableVertexBuffer}: the given array
 * of (s, t) pairs is used as it is.
 */
final class VisibilityListener extends TexCoordArray {

  VisibilityListener(int[] source) {
    data = source;
    count = source.length / 2;
    capacity = count;
  }

  @Override
  public void addTexCoord(float s, float t) {
    throw new UnsupportedOperationException("Immutable");
  }

  @Override
  public void reset() {
    throw new UnsupportedOperationException("Immutable");
  }
}
