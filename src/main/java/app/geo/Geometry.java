package app.geo;

/**
 * A place on the map: a point, a path or an area. getType gives the kind as the wire format
 * numbers it (1 point, 2 path, 3 area).
 */
public interface Geometry {

  int getType();

  GeoPoint getCenter();
}
