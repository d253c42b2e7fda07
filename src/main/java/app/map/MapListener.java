package app.map;

import geometry.Point;

/**
 * Receives the map's events: tile refreshes and ticks from the tile cache, position and state
 * changes of the map, and pixel conversions at the current zoom.
 */
public interface MapListener {

  /**
   * Brings the listener's data for a tile up to date; returns whether the tile must be redrawn.
   */
  boolean refreshTile(TileContext ctx, boolean force);

  /** Called once per map frame. */
  void updateTick();

  /** Releases what the listener holds for the map. */
  void flush();

  void onPointUpdated(Point point);

  void onStateChanged(boolean enabled);

  /** Metres to pixels at the map's zoom. */
  int toPixels(int value);
}
