package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A person's marker on a layer tile: where they are, who they are and when they were there.
 */
public class DashRecord implements Record {
  private final Vector2 location;
  private final String phoneNumber;
  private final String caption;
  private final String name;
  private final String profileUrl;
  private final Style style;
  private final int time;
  private final int layer;

  public DashRecord(Vector2 location, String phoneNumber, String caption, String name,
      String profileUrl, Style style, int time, int layer) {
    this.location = location;
    this.phoneNumber = phoneNumber;
    this.caption = caption;
    this.name = name;
    this.profileUrl = profileUrl;
    this.style = style;
    this.time = time;
    this.layer = layer;
  }

  /** Field order matches write: location, four strings, style id, time, layer byte. */
  public static DashRecord read(DataInput in, TileKey tileKey, StyleTable styles)
      throws IOException {
    Vector2 location = Vector2.read(in, tileKey);
    String phoneNumber = in.readUTF();
    String caption = in.readUTF();
    String name = in.readUTF();
    String profileUrl = in.readUTF();
    Style style = styles.getStyle(VarIntCodec.readVarInt(in));
    int time = in.readInt();
    int layer = in.readByte();
    return new DashRecord(location, phoneNumber, caption, name, profileUrl, style, time, layer);
  }

  @Override
  public void write(TileKey tileKey, DataOutput out) throws IOException {
    location.write(tileKey, out);
    out.writeUTF(phoneNumber);
    out.writeUTF(caption);
    out.writeUTF(name);
    out.writeUTF(profileUrl);
    VarIntCodec.writeVarInt(out, style.getId());
    out.writeInt(time);
    out.writeByte(layer);
  }

  public Vector2 getLocation() {
    return location;
  }

  /** The profile image name, fetched as the record's icon. */
  public String getIconName() {
    return profileUrl;
  }

  /** Index into the layer's bitmaps: the record's layer byte. */
  public int getIconIndex() {
    return layer;
  }

  /** The bubble's detail line: the person's phone number. */
  public String getTag() {
    return phoneNumber;
  }

  /** The bubble's description: the person's name. */
  public String getLabelText() {
    return name;
  }

  /** The server's id of this marker: the dash id kept as the caption. */
  public String getServerId() {
    return caption;
  }

  @Override
  public Style getTags() {
    return style;
  }

  @Override
  public int getTypeId() {
    return 7;
  }

  @Override
  public int getLayer() {
    return layer;
  }
}
