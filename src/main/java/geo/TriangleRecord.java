package geo;

import app.geo.proj.Record;
import app.geo.proj.Style;
import app.geo.proj.StyleTable;
import app.geo.proj.TileKey;
import app.geo.proj.TriangleList;
import app.geo.proj.VarIntCodec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A raised shape of a map tile (a 3-D route arrow): triangles lifted by a width, with the
 * triangle edges that get a side wall.
 */
public class TriangleRecord implements Record {

  private final TriangleList triangles;
  /** Three bits per triangle: bit e set when edge e (from vertex e to e + 1) has a wall. */
  private final byte[] edges;
  private final float width;
  private final Style style;
  private final int layer;

  public TriangleRecord(TriangleList triangles, byte[] edges, float width, Style style,
      int layer) {
    this.triangles = triangles;
    this.edges = edges;
    this.width = width;
    this.style = style;
    this.layer = layer;
  }

  /**
   * Field order matches write: triangles, one edge byte per triangle, width, style id, layer
   * byte.
   */
  public static TriangleRecord read(DataInput in, TileKey tileKey, StyleTable styles)
      throws IOException {
    TriangleList triangles = TriangleList.read(in, tileKey);
    byte[] edges = new byte[triangles.getTriangleCount()];
    in.readFully(edges);
    float width = in.readFloat();
    Style style = styles.getStyle(VarIntCodec.readVarInt(in));
    int layer = in.readByte();
    return new TriangleRecord(triangles, edges, width, style, layer);
  }

  @Override
  public void write(TileKey tileKey, DataOutput out) throws IOException {
    triangles.write(tileKey, out);
    out.write(edges);
    out.writeFloat(width);
    VarIntCodec.writeVarInt(out, style.getId());
    out.writeByte(layer);
  }

  public TriangleList getTriangles() {
    return triangles;
  }

  public boolean hasEdge(int triangle, int edge) {
    return (edges[triangle] & (1 << edge)) != 0;
  }

  /**
   * The height the triangles are lifted by, in meters.
   */
  public float getWidth() {
    return width;
  }

  @Override
  public Style getTags() {
    return style;
  }

  @Override
  public int getTypeId() {
    return 9;
  }

  @Override
  public int getLayer() {
    return layer;
  }
}
