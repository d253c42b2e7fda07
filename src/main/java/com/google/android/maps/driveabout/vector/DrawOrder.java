/*
 * Interface for objects that report a draw priority, which may depend on the camera.
 */
package com.google.android.maps.driveabout.vector;

public interface DrawOrder {

  int getPriority(MapCamera camera);
}
