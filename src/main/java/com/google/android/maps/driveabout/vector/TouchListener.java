package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

/**
 * A listener implemented by classes that can interpret screen gestures.
 */
public interface TouchListener {

  /**
   * Called for a tap.
   */
  void onTap(VectorMapView view);

  /**
   * Called for drag events.
   */
  void onDrag(VectorMapView view, float velocityX, float velocityY);

  /**
   * Called for long-press events.
   */
  void onLongPress(VectorMapView view, Vector2 point);

}
