/*
 * Names a map tile by zoom, column and row in a world space 2^30 units wide and centred on 0. In
 * that space y grows upward, but rows are numbered from the top. The constructor derives the
 * tile's lower-left origin. atZoom maps a world point to its tile, and coveringTiles lists the
 * tiles under a rectangle. Keys serialize as three var-ints and order by zoom, then x, then y.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class TileKey implements Comparable {
  private final int zoom, x, y;
  final int shift;
  final int originX, originY;

  public TileKey(int zoom, int x, int y) {
    this.zoom = zoom;
    this.x = x;
    this.y = y;
    this.shift = Math.max(0, 18 - zoom);

    // Tile edge length: 2^30 at zoom 0, halving at each level.
    int side = 1 << 30 >> zoom;
    this.originX = this.x * side - (1 << 29);
    // Row y is the y-th tile down from the top edge at 2^29, so this gives the bottom edge. At
    // zoom 1, row 0 has originY 0 and row 1 has -2^29.
    this.originY = -(side * (this.y + 1) - (1 << 29));
  }

  public static ArrayList coveringTiles(BoundingRect bounds, int zoom) {
    TileKey leftTop = atZoom(zoom, bounds.getMin().getX(), bounds.getMax().getY());
    // Stepping one unit inside the right and bottom edges keeps out tiles that only touch those
    // edges; at zoom 1, min.y 0 would otherwise add row 1.
    TileKey rightBottom =
        atZoom(zoom, bounds.getMax().getX() - 1, bounds.getMin().getY() + 1);
    int left = leftTop.getX(), top = leftTop.getY();
    int right = rightBottom.getX(), bottom = rightBottom.getY();
    int size = (right - left + 1) * (bottom - top + 1);
    if (size < 0) return new ArrayList();
    ArrayList result = new ArrayList(size);
    // For one or two tiles, the corner keys already built are reused.
    if (size <= 2) {
      result.add(leftTop);
      if (size == 2) result.add(rightBottom);
    } else {
      for (int x = left; x <= right; x++) {
        for (int y = top; y <= bottom; y++) {
          result.add(new TileKey(zoom, x, y));
        }
      }
    }
    return result;
  }

  public static TileKey atZoom(int zoom, int x, int y) {
    if (zoom <= 0) return new TileKey(0, 0, 0);
    if (zoom > 30) zoom = 30;
    int shift = 30 - zoom;
    // Adding 2^29 makes coordinates non-negative, and negating y makes rows count downward. At
    // zoom 1, point (0,0) maps to tile (1,1) and (-1,1) maps to (0,0). Results are then clamped
    // into 0..2^zoom-1.
    x = (x + (1 << 29)) >> shift;
    y = (-y + (1 << 29)) >> shift;
    int limit = 1 << zoom;
    if (x < 0) x = 0;
    else if (x >= limit) x = limit - 1;
    if (y < 0) y = 0;
    else if (y >= limit) y = limit - 1;
    return new TileKey(zoom, x, y);
  }

  public static TileKey read(DataInput in) throws IOException {
    return new TileKey(
        VarIntCodec.readVarInt(in), VarIntCodec.readVarInt(in), VarIntCodec.readVarInt(in));
  }

  public int compareWith(TileKey other) {
    if (this.zoom == other.zoom) {
      return this.x == other.x ? this.y - other.y : this.x - other.x;
    }
    return this.zoom - other.zoom;
  }

  public void write(DataOutput out) throws IOException {
    VarIntCodec.writeVarInt(out, zoom);
    VarIntCodec.writeVarInt(out, x);
    VarIntCodec.writeVarInt(out, y);
  }

  public int getZoom() {
    return zoom;
  }

  public int getX() {
    return x;
  }

  @Override
  public int compareTo(Object o) {
    return compareWith((TileKey) o);
  }

  public int getY() {
    return y;
  }

  public int getOriginX() {
    return originX;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof TileKey) {
      TileKey key = (TileKey) obj;
      return key.zoom == zoom && key.x == x && key.y == y;
    }
    return false;
  }

  public int getOriginY() {
    return originY;
  }

  public Vector2 toPoint() {
    return new Vector2(originX, originY);
  }

  public BoundingRect toRect() {
    int size = (1 << 30) >> zoom;
    return new BoundingRect(
        new Vector2(originX, originY), new Vector2(originX + size, originY + size));
  }

  @Override
  public int hashCode() {
    int result = zoom;
    result = 37 * result + x;
    result = 37 * result + y;
    return result;
  }

  @Override
  public String toString() {
    return "[" + zoom + "," + x + "," + y + "]";
  }
}
