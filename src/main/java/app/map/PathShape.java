package app.map;

/**
 * A line that a PathRenderer draws, built point by point in tile pixels.
 */
public interface PathShape {
  void moveTo(int x, int y);

  void lineTo(int x, int y);
}
