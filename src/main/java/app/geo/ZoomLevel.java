package app.geo;

/**
 * A map zoom level, from 0 (the whole world in one 256 pixel tile) to 22. Each level doubles the
 * map's size in pixels.
 */
public final class ZoomLevel {
  public static final int MAX_LEVEL = 22;

  /** Earth circumference at the equator in meters. */
  private static final double EARTH_CIRCUMFERENCE = 40075016.68;

  private static final ZoomLevel[] LEVELS = new ZoomLevel[MAX_LEVEL + 1];

  static {
    for (int i = 0; i <= MAX_LEVEL; i++) {
      LEVELS[i] = new ZoomLevel(i);
    }
  }

  private final int level;

  private ZoomLevel(int level) {
    this.level = level;
  }

  /** The zoom level with the given number, or null outside 0..22. */
  public static ZoomLevel of(int level) {
    return (level < 0 || level > MAX_LEVEL) ? null : LEVELS[level];
  }

  public int getLevel() {
    return level;
  }

  /** The next closer level, or null at the closest. */
  public ZoomLevel getNext() {
    return of(level + 1);
  }

  /** The next farther level, or null at the farthest. */
  public ZoomLevel getPrevious() {
    return of(level - 1);
  }

  /** Width and height of the whole map in pixels at this level. */
  public int getMapSize() {
    return 256 << level;
  }

  public boolean isCloserThan(ZoomLevel other) {
    return level > other.level;
  }

  /** Pixels that the given meters take at this level, measured at the equator. */
  public int scaleFor(int meters) {
    return (int) (meters * (double) getMapSize() / EARTH_CIRCUMFERENCE);
  }

  @Override
  public String toString() {
    return "z" + level;
  }
}
