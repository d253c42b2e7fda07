package app.geo.proj;

/**
 * A stretch of road: its polyline, the texts and icon names shown for it (a name, or a route
 * direction with its route number), its style and its flags. Flag bits 1 and 2 mark a road open
 * in one direction only, forward along the polyline or backward.
 */
public class RoadSegment {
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

  public CoordList getPath() {
    return path;
  }

  /** The number of points of the polyline. */
  public int getSize() {
    return path.size();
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
}
