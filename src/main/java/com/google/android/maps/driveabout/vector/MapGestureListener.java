/*
 * Translates touch gestures from Android's GestureDetector into calls on a VectorMapView. Taps
 * report rounded pixel positions. Scrolls pan the camera by the detector's distances, and flings
 * pass their velocity to the camera; both then call updateInteraction before drag. Every handler
 * returns true, so the detector treats each event as consumed.
 */
package com.google.android.maps.driveabout.vector;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

  private VectorMapView mapView;

  public MapGestureListener(VectorMapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    // A double tap is routed to handleLongPress.
    mapView.handleLongPress(Math.round(e.getX()), Math.round(e.getY()));
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Runs on every touch-down, including the first touch of a scroll, fling or tap.
    mapView.handleClick(Math.round(e.getX()), Math.round(e.getY()));
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2,
                         float velocityX, float velocityY) {
    mapView.getCamera().fling(velocityX, velocityY);
    mapView.updateInteraction();

    // Zero offsets: the camera already has the fling velocity, so drag is reported with no
    // movement.
    mapView.drag(0.0F, 0.0F);

    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2,
                          float distanceX, float distanceY) {
    mapView.getCamera().pan(distanceX, distanceY);
    mapView.updateInteraction();
    mapView.drag(distanceX, distanceY);
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    mapView.updateInteraction();
    mapView.handleTap(Math.round(e.getX()), Math.round(e.getY()));
    return true;
  }
}
