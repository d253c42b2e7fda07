package app.map;

import app.geo.CameraUpdate;

/**
 * Told when the map camera (center and zoom) changes.
 */
public interface CameraListener {
  void onLocationUpdate(CameraUpdate location);
}
