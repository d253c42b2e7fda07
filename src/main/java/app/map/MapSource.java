package app.map;

/**
 * Where a layer's list reads the loaded page of placemarks for a map tile.
 */
public interface MapSource {

  /** The page for the tile, or null when it has not been loaded. */
  RouteCache get(Tile tile);
}
