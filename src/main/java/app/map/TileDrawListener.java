package app.map;

/**
 * Told about each frame the map view draws and about the tiles it requests on the way.
 */
public interface TileDrawListener {
  /** Before the first tile of a frame. */
  void onDrawStart();

  /** A tile in view was requested for drawing; fromNetwork tells whether it may be loaded. */
  void onTileRequested(StoredTile tile, boolean fromNetwork);

  /** After the last tile of a frame. */
  void onDrawEnd();
}
