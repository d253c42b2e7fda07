package location;

import app.geo.GeoPoint;

/**
 * A source of the device position as the map marker reads it: the last fix, its accuracy,
 * speed and bearing, and whether the source runs and has news since the marker last looked.
 */
public interface LocationSource {

  /** True once the source holds a fix. */
  boolean hasFix();

  /** The last fix, or null without one. */
  GeoPoint getPosition();

  /** Accuracy radius of the last fix, in metres. */
  int getAccuracy();

  /** Speed of the last fix, in metres per second. */
  int getSpeed();

  /** Bearing of the last fix, in degrees clockwise from north. */
  int getBearing();

  /** Name of the provider that gave the last fix. */
  String getProvider();

  boolean isEnabled();

  boolean isRunning();

  /** True while the user has refused location access. */
  boolean isPermissionDenied();

  /** True when a fix arrived since the last clearPendingUpdate. */
  boolean hasPendingUpdate();

  void clearPendingUpdate();
}
