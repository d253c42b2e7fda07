package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A stretch of road as a tile record: its polyline, the texts and icon names shown for it (a
 * name, or a route direction with its route number), its style and its flags. Flag bits 1 and 2
 * mark a road open in one direction only, forward along the polyline or backward.
 */
public class RoadSegment implements Record {
  private final CoordList path;
  private final String[] texts;
  private final String[] icons;
  private final Style style;
  private final int flags;
  private final int layer;
  private final int priority;

  public RoadSegment(CoordList path, String[] texts, String[] icons, Style style, int flags,
      int layer, int priority) {
    this.path = path;
    this.texts = texts;
    this.icons = icons;
    this.style = style;
    this.flags = flags;
    this.layer = layer;
    this.priority = priority;
  }

  /**
   * Field order matches write: path, entry count, text and icon name of each entry (an empty
   * name for none), style id, flags, layer byte, priority.
   */
  public static RoadSegment read(DataInput in, TileKey tileKey, StyleTable styles)
      throws IOException {
    CoordList path = CoordList.read(in, tileKey);
    int count = VarIntCodec.readVarInt(in);
    if (count < 0) {
      throw new IOException("Invalid label count: " + count);
    }
    String[] texts = new String[count];
    String[] icons = new String[count];
    for (int i = 0; i < count; i++) {
      texts[i] = in.readUTF().intern();
      icons[i] = in.readUTF();
    }
    Style style = styles.getStyle(VarIntCodec.readVarInt(in));
    int flags = VarIntCodec.readVarInt(in);
    int layer = in.readByte();
    int priority = in.readInt();
    return new RoadSegment(path, texts, icons, style, flags, layer, priority);
  }

  @Override
  public void write(TileKey tileKey, DataOutput out) throws IOException {
    path.write(tileKey, out);
    VarIntCodec.writeVarInt(out, texts.length);
    for (int i = 0; i < texts.length; i++) {
      out.writeUTF(texts[i] == null ? "" : texts[i]);
      out.writeUTF(icons[i] == null ? "" : icons[i]);
    }
    VarIntCodec.writeVarInt(out, style.getId());
    VarIntCodec.writeVarInt(out, flags);
    out.writeByte(layer);
    out.writeInt(priority);
  }

  public CoordList getPath() {
    return path;
  }

  /** The number of points of the polyline. */
  public int getSize() {
    return path.size();
  }

  /** The number of label entries. */
  public int count() {
    return texts.length;
  }

  public String getText(int i) {
    return texts[i];
  }

  public boolean hasIcon(int i) {
    return icons[i] != null && icons[i].length() > 0;
  }

  public String getIconName(int i) {
    return icons[i];
  }

  public int getPriority() {
    return priority;
  }

  public int getFlags() {
    return flags;
  }

  public boolean hasFlag(int flag) {
    return (flags & flag) != 0;
  }

  /** Whether travel is allowed forward (1) or backward (2) along the polyline. */
  public boolean allowsDirection(int direction) {
    return (flags & 3) == 0 || (flags & direction) != 0;
  }

  @Override
  public Style getTags() {
    return style;
  }

  @Override
  public int getTypeId() {
    return 4;
  }

  @Override
  public int getLayer() {
    return layer;
  }
}
