package app.map;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;

/**
 * One 256-pixel map tile: its type (map, satellite, terrain or a layer's page depth), column and
 * row at a zoom level. Columns wrap around the map's horizontal seam; rows outside the map give a
 * blank tile, which is drawn white and never loaded.
 */
public final class Tile {

  /** Tile edge in pixels. */
  public static final int SIZE = 256;

  private final byte type;
  private final int column;
  private final int row;
  private final ZoomLevel zoom;

  private Tile(byte type, int column, int row, ZoomLevel zoom) {
    this.type = type;
    this.zoom = zoom;
    int across = tilesAcross(zoom);
    // Columns wrap, so -1 is the last column of the map.
    this.column = ((column % across) + across) % across;
    this.row = row;
  }

  private static int tilesAcross(ZoomLevel zoom) {
    return Math.max(1, zoom.getMapSize() / SIZE);
  }

  public static Tile create(byte type, int column, int row, ZoomLevel zoom) {
    return new Tile(type, column, row, zoom);
  }

  /** The tile of the given type that holds the point at the zoom level. */
  public static Tile forPoint(byte type, GeoPoint point, ZoomLevel zoom) {
    return new Tile(type, columnOf(point, zoom), rowOf(point, zoom), zoom);
  }

  /** The same tile with another type (a layer's page depth). */
  public static Tile withDepth(byte type, Tile tile) {
    return new Tile(type, tile.column, tile.row, tile.zoom);
  }

  public static int columnOf(GeoPoint point, ZoomLevel zoom) {
    return point.pixelX(zoom) / SIZE;
  }

  public static int rowOf(GeoPoint point, ZoomLevel zoom) {
    return point.pixelY(zoom) / SIZE;
  }

  /**
   * The type of the plain map tiles when the map shows its first alternate mode (type 3, or 6
   * for the high-resolution tiles of quality 3).
   */
  public static byte defaultType() {
    return StoredTile.getQuality() == 3 ? (byte) 6 : (byte) 3;
  }

  /** Tile edge in pixels, as the diagnostics show it. */
  public static int getTileSize() {
    return SIZE;
  }

  public byte getType() {
    return type;
  }

  public int getColumn() {
    return column;
  }

  public int getRow() {
    return row;
  }

  public ZoomLevel getZoom() {
    return zoom;
  }

  public int getLevel() {
    return zoom.getLevel();
  }

  /** Left edge of the tile in map pixels at its zoom level. */
  public int getPixelX() {
    return column * SIZE;
  }

  /** Top edge of the tile in map pixels at its zoom level. */
  public int getPixelY() {
    return row * SIZE;
  }

  /** True for a row above or below the map: nothing to load. */
  public boolean isBlank() {
    return row < 0 || row >= tilesAcross(zoom);
  }

  /** A blank tile is optional: no page is ever loaded for it. */
  public boolean isOptional() {
    return isBlank();
  }

  /** The tile one zoom level out that covers this one, or null at the lowest level. */
  public Tile getParent() {
    ZoomLevel out = zoom.getPrevious();
    if (out == null) {
      return null;
    }
    return new Tile(type, column / 2, row < 0 ? (row - 1) / 2 : row / 2, out);
  }

  public boolean equals(Object o) {
    if (!(o instanceof Tile)) {
      return false;
    }
    Tile t = (Tile) o;
    return t.type == type && t.column == column && t.row == row
        && t.zoom.getLevel() == zoom.getLevel();
  }

  public int hashCode() {
    return ((type * 31 + zoom.getLevel()) * 1021 + column) * 1021 + row;
  }

  public String toString() {
    return type + "/" + zoom.getLevel() + "/" + column + "/" + row;
  }
}
