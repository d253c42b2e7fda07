/*
 * Holds one record's triangle mesh, an optional per-triangle texture, a name with an optional
 * origin point, a style, a layer and one more int, and moves it to and from a binary stream.
 * `read` and `write` handle fields in the same order, and the mesh and origin use the parent tile
 * key in both directions. Styles are stored as an ID into a `StyleTable`, so the table must be
 * read before features that refer to it.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Feature implements Record {
  private TriangleList triangles;
  private byte[] texture;
  private String name;
  private Vector2 origin;
  private Style style;
  private int layer;
  private int extra;

  public Feature(
      TriangleList triangles,
      byte[] texture,
      String name,
      Vector2 origin,
      Style style,
      int layer,
      int extra) {
    this.triangles = triangles;
    this.texture = texture;
    this.name = name;
    this.origin = origin;
    this.style = style;
    this.layer = layer;
    this.extra = extra;
  }

  public static Feature read(DataInput input, TileKey parent, StyleTable styles) throws IOException {
    TriangleList triangles = TriangleList.read(input, parent);
    byte[] texture;
    // The texture holds one byte per triangle, so an array whose length differs from the triangle
    // count will not read back the same way.
    if (input.readBoolean()) { // hasTexture
      texture = new byte[triangles.getTriangleCount()];
      input.readFully(texture);
    } else {
      texture = null;
    }
    // Interning makes feature names with equal text share one `String` instance.
    String name = input.readUTF().intern();
    Vector2 origin;
    // An origin is stored only for named features; an unnamed feature gets a fresh `Vector2`, and
    // `write` skips the origin under the same test.
    if (name.length() > 0) {
      origin = Vector2.read(input, parent);
    } else {
      origin = new Vector2();
    }
    // An out-of-range ID does not throw here; `StyleTable.getStyle` logs it and returns the
    // default style.
    Style style = styles.getStyle(VarIntCodec.readVarInt(input));
    // The layer comes back as a signed byte, so it lies in -128..127 even though `write` accepts
    // any int.
    byte layer = input.readByte();
    int extra = input.readInt();
    return new Feature(triangles, texture, name, origin, style, layer, extra);
  }

  public TriangleList getMesh() {
    return triangles;
  }

  @Override
  public void write(TileKey parent, DataOutput output) throws IOException {
    triangles.write(parent, output);
    output.writeBoolean(hasTexture());
    if (hasTexture()) {
      output.write(texture);
    }
    output.writeUTF(name);
    if (name.length() > 0) {
      origin.write(parent, output);
    }
    VarIntCodec.writeVarInt(output, style.getId());
    output.writeByte(layer);
    output.writeInt(extra);
  }

  public boolean hasTexture() {
    return texture != null;
  }

  public String getName() {
    return name;
  }

  public Vector2 getOrigin() {
    return origin;
  }

  @Override
  public Style getTags() {
    return style;
  }

  @Override
  public int getTypeId() {
    // The fixed record type ID for features is 3.
    return 3;
  }

  @Override
  public int getLayer() {
    return layer;
  }

}
