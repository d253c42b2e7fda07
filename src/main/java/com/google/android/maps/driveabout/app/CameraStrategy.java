package com.google.android.maps.driveabout.app;

import android.location.Location;
import com.google.android.maps.driveabout.vector.CameraState;
import com.google.android.maps.driveabout.vector.MapCamera;
import app.geo.proj.TriangleSlice;
import navigation2.RouteStep;

/**
 * Camera policy that describes camera transformations appropriate to driving.
 */
public abstract class CameraStrategy {

  /**
   * This is created lazily by ensureViewport and stays null until the first call that needs it.
   */
  protected MapCamera viewport;
  protected int primaryIndex;
  protected int secondaryIndex;
  
  public abstract CameraState transform(CameraState camera, int mode, float bearing);

  public abstract CameraState applyLocation(CameraState camera, int mode,
      Location loc, RouteStep step, float lookaheadMeters,
      int mapWidth, int mapHeight, float screenDensity);

  public abstract CameraState applyLocationHeading(CameraState camera, int mode,
      Location location, TriangleSlice slice, int mapWidth, int mapHeight, float screenDensity);

  public abstract CameraState applyRoute(CameraState view, int mode,
      RouteStep step, boolean alternatesEnabled);

  /** Creates the viewport, or brings it up to date with the given state and size. */
  protected void ensureViewport(CameraState state,
      int newWidth, int newHeight, float screenDensity) {
    // One MapCamera is reused. Its size and density are reset only when one of them differs, but
    // the camera params are always refreshed.
    if (viewport == null) {
      viewport = new MapCamera(state, newWidth, newHeight, screenDensity);
    } else {
      if (newWidth != viewport.getViewWidth()
          || newHeight != viewport.getViewHeight()
          || screenDensity != viewport.getResolution()) {
        viewport.setViewSize(newWidth, newHeight, screenDensity);
      }
      viewport.setParams(state);
    }
  }

  /**
   * Limits the camera zoom so that a span of twice {@code distance_m} fits across the
   * smaller map dimension.
   *
   * @param input The camera state
   * @param distance_m Half of the span to include
   * @param mapWidth Width of view in px
   * @param mapHeight Height of view in px
   * @param screenDensity Density of view
   * @return the camera state, with its zoom clamped where needed
   */
  public CameraState clampZoom(CameraState input, float distance_m, int mapWidth,
      int mapHeight, float screenDensity) {
    float diameter_m = 2 * distance_m;
    // A non-positive distance returns the input unchanged without touching the viewport. This is
    // how callers pass 0 to mean no limit.
    if (distance_m <= 0) {
      return input;
    }
    ensureViewport(input, mapWidth, mapHeight, screenDensity);
    int minDimension = Math.min(mapWidth, mapHeight);
    // This is the zoom at which the full diameter just spans the smaller map dimension. Any higher
    // zoom would crop part of the span.
    float maxZoom = viewport.zoomForScale(diameter_m, minDimension);
    // The zoom is only ever lowered. Target, tilt, bearing, look-ahead and offset are copied
    // unchanged.
    return ((input.getZoom() > maxZoom)
        ? new CameraState(input.getTarget(), maxZoom, input.getTilt(),
            input.getBearing(), input.getFieldOfView(), input.getOffset()) : input);
  }

  public void setPrimaryIndex(int primaryInset) {
    primaryIndex = primaryInset;
  }

  public void setSecondaryIndex(int secondaryInset) {
    secondaryIndex = secondaryInset;
  }
}
