package app.model;

/**
 * A map point as the server sends it: latitude (x) and longitude (y) in ten-millionths of a
 * degree.
 */
public class RawPoint {
  private final int x;
  private final int y;

  public RawPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}
