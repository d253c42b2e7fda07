/*
 * Holds an immutable map view made of a center, a zoom level and a mode. withCenter and withZoom
 * return a new view with one part changed, and equals and hashCode compare views by value.
 */
package app.geo;

/**
 * An immutable map view: center, zoom level and mode (0 plain, 1 flipped, 2 alternate).
 */
public final class CameraUpdate {
  private final GeoPoint center;
  private final ZoomLevel zoom;
  private final int mode;

  public CameraUpdate(GeoPoint center, ZoomLevel zoom, int mode) {
    this.center = center;
    this.zoom = zoom;
    this.mode = mode;
  }

  public GeoPoint getCenter() {
    return center;
  }

  public ZoomLevel getZoom() {
    return zoom;
  }

  public int getMode() {
    return mode;
  }

  public boolean isFlipped() {
    return mode == 1;
  }

  public boolean isAlternate() {
    return mode == 2;
  }

  public CameraUpdate withCenter(GeoPoint newCenter) {
    return new CameraUpdate(newCenter, zoom, mode);
  }

  public CameraUpdate withZoom(ZoomLevel newZoom) {
    return new CameraUpdate(center, newZoom, mode);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CameraUpdate)) {
      return false;
    }
    CameraUpdate other = (CameraUpdate) o;
    // Comparing zoom by identity works because ZoomLevel.of hands out one shared instance per
    // level; center may be null on either side.
    return mode == other.mode && zoom == other.zoom
        && (center == null ? other.center == null : center.equals(other.center));
  }

  @Override
  public int hashCode() {
    // For example, a null center, zoom level 3 and mode 1 hash to 0 * 31 + 3 * 3 + 1 = 10.
    return (center == null ? 0 : center.hashCode()) * 31 + (zoom == null ? 0 : zoom.getLevel()) * 3
        + mode;
  }
}
