package com.google.android.maps.driveabout.vector;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns gesture callbacks into map view calls. Every handler returns true, so each event is
 * consumed.
 */
public class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

  private VectorMapView mapView;

  public MapGestureListener(VectorMapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    mapView.handleDoubleTap(Math.round(e.getX()), Math.round(e.getY()));
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    mapView.handleDown(Math.round(e.getX()), Math.round(e.getY()));
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2,
                         float velocityX, float velocityY) {
    mapView.getController().fling(velocityX, velocityY);
    mapView.onUserGesture();

    // Reports the move with a zero offset. The fling itself was already handed to the controller.
    mapView.onMapMoved(0.0F, 0.0F);

    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2,
                          float distanceX, float distanceY) {
    mapView.getController().scroll(distanceX, distanceY);
    mapView.onUserGesture();
    mapView.onMapMoved(distanceX, distanceY);
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // onUserGesture runs before the tap is handled, as it does for scroll and fling.
    mapView.onUserGesture();
    mapView.handleSingleTap(Math.round(e.getX()), Math.round(e.getY()));
    return true;
  }
}
