/*
 * Covers the projection layer: Vector2's Mercator mapping and scale, TileKey lookup and covering,
 * the binary form of tiles and coordinate lists, VarIntCodec and ShapeIndex reading.
 */
package app.geo.proj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

public class ProjectionTest {

  private static DataInputStream in(byte[] bytes) {
    return new DataInputStream(new ByteArrayInputStream(bytes));
  }

  @Test
  public void mercatorRoundTripAndScale() {
    // Vector2.of takes latitude first, both in microdegrees.
    Vector2 v = Vector2.of(0, 90000000);
    assertEquals(1 << 28, v.x);
    assertEquals(0, v.y);
    Vector2 oslo = Vector2.of(59913900, 10752200);
    // Projecting and reading back loses at most one microdegree.
    assertEquals(59913900, oslo.getLatE6(), 1);
    assertEquals(10752200, oslo.getLngE6(), 1);
    // both scales say 2^30 units span the equator, twice as many per meter at 60 degrees
    double atSixty = Vector2.unitsPerMeter(60);
    assertEquals(2 * Vector2.unitsPerMeter(0), atSixty, 1e-9);
    // scaleAt gives from a projected y the same scale unitsPerMeter gives from latitude, to a
    // relative 1e-6.
    assertEquals(atSixty, Vector2.scaleAt(Vector2.fromLatLng(60, 0).y), atSixty * 1e-6);
  }

  @Test
  public void tileOfAPointHoldsItAndBorderEdgesAddNoTile() {
    Vector2 p = Vector2.of(48137200, 11575500);
    TileKey tile = TileKey.atZoom(12, p.x, p.y);
    assertTrue(tile.toRect().contains(p));
    assertEquals(new TileKey(1, 1, 0), TileKey.atZoom(1, 1, 1));
    // A tile's own rect covers only that tile, so its far edges, shared with neighbours, add none;
    // a small rect around the origin touches all four zoom-1 tiles.
    ArrayList one = TileKey.coveringTiles(new TileKey(1, 1, 0).toRect(), 1);
    assertEquals(1, one.size());
    assertEquals(new TileKey(1, 1, 0), one.get(0));
    ArrayList four = TileKey.coveringTiles(
        new BoundingRect(new Vector2(-1, -1), new Vector2(1, 1)), 1);
    assertEquals(4, four.size());
  }

  @Test
  public void tilePointsAreWrittenRelativeToTheTileOrigin() throws IOException {
    TileKey tile = new TileKey(10, 531, 340);
    // Zoom-10 tiles are 2^30 / 2^10 = 2^20 units wide; the points sit at multiples of 2^8 from the
    // origin, one 70000 steps along y and far outside the tile, one before its left edge, and both
    // must read back unchanged.
    int s = 1 << 8;
    CoordList line = CoordList.fromArray(new int[] {
        tile.getOriginX() + 3 * s, tile.getOriginY() + 70000 * s, 5,
        tile.getOriginX() - s, tile.getOriginY(), 0});
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    tile.write(out);
    line.write(tile, out);
    DataInputStream in = in(bytes.toByteArray());
    TileKey readTile = TileKey.read(in);
    assertEquals(tile, readTile);
    assertEquals(line, CoordList.read(in, readTile));
    // Reading consumes exactly the bytes written, leaving none.
    assertEquals(-1, in.read());
    // Input that ends mid-record must raise EOFException.
    try {
      CoordList.read(in(new byte[] {2, 1, 1}), tile);
      fail();
    } catch (EOFException expected) {
    }
    // The catch takes any IOException, EOFException included, so this case only needs to fail.
    try {
      CoordList.read(in(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0F}),
          tile);
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void varIntsOfKnownValues() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    VarIntCodec.writeVarInt(out, 300);
    VarIntCodec.writeVarInt(out, -1);
    VarIntCodec.writeVarInt(out, 0x10000000);
    byte[] b = bytes.toByteArray();
    // 300 takes two bytes and −1 five, so negative ints are written as their 32-bit pattern; 2^28
    // needs 29 bits, hence five bytes at seven bits each.
    assertArrayEquals(new byte[] {(byte) 0xAC, 2, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
        (byte) 0xFF, 0x0F, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 1}, b);
    DataInputStream in = in(b);
    assertEquals(300, VarIntCodec.readVarInt(in));
    assertEquals(-1, VarIntCodec.readVarInt(in));
    assertEquals(0x10000000, VarIntCodec.readVarInt(in));
  }

  @Test
  public void shapeIndexFlipsYAndGradesDistanceToEnd() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeUTF("id");
    out.writeUTF("name");
    out.writeBoolean(true);
    // After the id, the name, a boolean and the vertex count, each vertex is x and y shorts, a
    // zero short and a byte.
    int[][] vertices = {{10, 6, -1}, {20, 100, 10}, {30, 256, 30}, {40, 0, 99}, {50, 0, 0}};
    out.writeShort(vertices.length);
    for (int i = 0; i < vertices.length; i++) {
      out.writeShort(vertices[i][0]);
      out.writeShort(vertices[i][1]);
      out.writeShort(0);
      out.writeByte(vertices[i][2]);
    }
    ShapeIndex index = ShapeIndex.read(in(bytes.toByteArray()));
    // y is flipped on reading: 100 comes back as 156, which is 256 − 100.
    assertEquals(new Vector2(20, 156, 0), index.getGeometry().get(1));
    // The bytes −1, 10, 30 and 99 of the first four vertices give flags 0, 2, 3 and 4.
    assertEquals(0, index.getFlag(0));
    assertEquals(2, index.getFlag(1));
    assertEquals(3, index.getFlag(2));
    assertEquals(4, index.getFlag(3));
  }
}
