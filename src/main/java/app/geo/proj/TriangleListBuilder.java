/*
 * Accumulates coordinate triples in a doubling array and drops a triple only when it equals the
 * one just before it. `build` returns a copy, so the builder can be cleared and reused.
 */
package app.geo.proj;

/**
 * Collects coordinate triples into a growing array, skipping a triple equal to the last one added.
 */
public class TriangleListBuilder {

  private int[] indices;
  private int count;

  public TriangleListBuilder() {
    this(16);
  }
  
  public TriangleListBuilder(int capacity) {
    // Capacity must be positive, because doubling a zero-length array would not grow it.
    assert (capacity > 0);
    this.indices = new int[3 * capacity];
    this.count = 0;
  }

  /** Number of coordinate triples added */
  public int size() {
    return count;
  }
  
  public boolean add(int x, int y, int z) {
    // When the array is full it is doubled, and only the used part is copied over.
    if (count * 3 == indices.length) {
      int[] resized = new int[2 * indices.length];
      System.arraycopy(this.indices, 0, resized, 0, 3 * count);
      this.indices = resized;
    }
    int index = count * 3;
    // The `count == 0` check avoids reading before the array start. Only consecutive duplicates
    // are skipped: (1,2,0) then (1,2,0) adds one triple, while A,B,A adds three.
    boolean added = (count == 0) ||
        (x != indices[index-3]) || (y != indices[index-2]) || (z != indices[index-1]);
    if (added) {
      indices[index++] = x;
      indices[index++] = y;
      indices[index++] = z;
      ++count;
    }
    return added;
  }

  public boolean add(Vector2 v) {
    return add(v.getX(), v.getY(), v.getZ());
  }

  /**
   * The capacity is kept; only the count is reset.
   */
  public void clear() {
    count = 0;
  }

  /**
   * The copy is trimmed to the used length, so later adds do not change lists already built.
   */
  public CoordList build() {
    int[] copy = new int[3 * count];
    System.arraycopy(indices, 0, copy, 0, 3 * count);
    return CoordList.fromArray(copy);
  }

}
