/*
 * Receives either a located point or a numeric code, each with path info.
 */
package app.settings;

import app.geo.GeoPoint;

public interface TaskListener {
  public void onLocationResult(GeoPoint location, LocationManager2 pathInfo);
  
  public void onCodeResult(int code, LocationManager2 pathInfo);
}
