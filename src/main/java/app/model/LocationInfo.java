package app.model;

import app.geo.GeoPoint;

/**
 * Interface to provide access to location information.
 */
public interface LocationInfo {
  /**
   * A point together with a kind byte, a count and a readiness flag.
   */
  GeoPoint getLocation();
  
  byte getKind();
  
  int getCount();
  
  boolean isReady();
}
