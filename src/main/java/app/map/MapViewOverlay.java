package app.map;

/**
 * Something drawn above the map tiles that is brought up to date before each frame.
 */
public interface MapViewOverlay {
  /**
   * Called before the tiles of a frame are drawn, with the two flags the frame was drawn with.
   */
  void update(boolean vMapState, boolean htmlResult, MapView map);
}
