/*
 * Keeps an integer box that starts as one point and only grows as points or other boxes are added;
 * QuadTreeIndex uses it for node bounds.
 */
package app.geo.proj;

class MutableBox {
  private int minX, minY, maxX, maxY;

  MutableBox(Vector2 point) {
    minX = point.x;
    minY = point.y;
    maxX = minX;
    maxY = minY;
  }

  MutableBox(MutableBox other) {
    this.minX = other.minX;
    this.minY = other.minY;
    this.maxX = other.maxX;
    this.maxY = other.maxY;
  }

  void include(int x, int y) {
    if (x < minX) minX = x;
    if (y < minY) minY = y;
    if (x > maxX) maxX = x;
    if (y > maxY) maxY = y;
  }

  void includePoint(Vector2 point) {
    include(point.x, point.y);
  }

  /**
   * Adding the other box's two corners is enough, since include widens each axis independently.
   */
  void includeBox(MutableBox other) {
    include(other.minX, other.minY);
    include(other.maxX, other.maxY);
  }

  /**
   * Tests whether this box overlaps bounds, edges inclusive, not whether it lies inside them.
   */
  boolean isWithin(BoundingRect bounds) {
    Vector2 max = bounds.getMax();
    Vector2 min = bounds.getMin();
    return minX <= max.x && minY <= max.y && maxX >= min.x && maxY >= min.y;
  }

  @Override
  public String toString() {
    return "[" + "(" + minX + "," + minY + ")," + "(" + maxX + "," + maxY + ")]";
  }
}
