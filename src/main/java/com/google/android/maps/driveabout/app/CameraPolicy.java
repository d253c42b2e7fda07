/*
 * Picks the driving camera (target, zoom, tilt, bearing) from location fixes, route steps and
 * route slices. applyLocation chooses a mode from the next route point's distance and screen
 * position and from speed, then stores that mode in a field. cameraForMode turns the mode into
 * zoom and tilt presets. On the next call the stored mode relaxes the screen-margin tests, so the
 * current mode is kept until the point truly leaves its box. Each visibility test first calls
 * ensureViewport with a trial camera and then projects points, so it replaces the inherited
 * viewport's state.
 */
package com.google.android.maps.driveabout.app;

import android.location.Location;
import com.google.android.maps.driveabout.vector.CameraState;
import app.geo.proj.GeometryUtils;
import app.geo.proj.Quad;
import app.geo.proj.TriangleSlice;
import app.geo.proj.Vector2;
import navigation2.RouteStep;

public class CameraPolicy extends CameraStrategy {
  /**
   * Both radii are compared against distanceSquared, so they are squared at the point of use
   * instead of taking a square root.
   */
  private static final double nearRadius =
    1000.0 * Vector2.unitsPerMeter(0.0);
  private static final double farRadius =
    3000.0 * Vector2.unitsPerMeter(0.0);
  /**
   * Multiplying a natural log by this gives log base 2, so each doubling of the fit scale lowers
   * the zoom by exactly one level.
   */
  private static final float invLog2 = (float) (1.0 / Math.log(2.0));
  /**
   * The last mode chosen by applyLocation. isRouteInView, shouldStayNear and chooseMode's
   * bad-speed fallback all read it, so it gives the choice memory across calls.
   */
  private int mode = 2;

  /**
   * Tilt for an explicit zoom: 55 at or above the mode-3 zoom for this base (18.25 when base is 2,
   * otherwise 17.75), and 65 for anything lower. Both lower branches yield 65.
   */
  private float pitchForZoom(float zoom, int base) {
    if (base == 2) {
      return (zoom >= 18.25f) ? 55.0f : (zoom >= 17.0f) ? 65.0f : 65.0f;
    }
    return (zoom >= 17.75f) ? 55.0f : (zoom >= 16.75f) ? 65.0f : 65.0f;
  }

  /**
   * Returns the factor, never below 1, that the view must grow by around origin for fitPoint to
   * land on screen. It takes the reciprocal of the segment parameter from the quad side that the
   * point overflows, horizontally and then vertically, and keeps the larger result. For example, a
   * parameter of 0.5 gives a scale of 2. The viewport must already describe quad q.
   */
  private float scaleToFit(Vector2 fitPoint, Quad q, int w, int h, Vector2 origin) {
    float scale = 1.0f;

    int[] screen = viewport.worldToScreenInt(fitPoint);
    if (screen[0] < 0) {
      /* left */
      scale = 1.0f / (float)GeometryUtils.segmentParameter(
          q.getVertex0(), q.getVertex3(), origin, fitPoint);
    } else if (screen[0] > w) {
      /* right */
      scale = 1.0f / (float)GeometryUtils.segmentParameter(
          q.getVertex1(), q.getVertex2(), origin, fitPoint);
    }

    if (screen[1] < 0) {
      /* up */
      scale = Math.max(scale, 1.0f / (float)GeometryUtils.segmentParameter(
          q.getVertex2(), q.getVertex3(), origin, fitPoint));
    } else if (screen[1] > h) {
      /* down */
      scale = Math.max(scale, 1.0f / (float)GeometryUtils.segmentParameter(
          q.getVertex1(), q.getVertex0(), origin, fitPoint));
    }
    return scale;
  }

  /**
   * Preset table. Mode 1: zoom 15.5. Mode 2: zoom 17 or 16.75. Mode 3: zoom 18.25 or 17.75 with
   * tilt 55. Mode 4: zoom 19 with tilt 75. Any other mode, including the 5 sent by applyRoute:
   * zoom 17.75 with tilt 40. Tilt is 65 unless a case sets it.
   */
  private CameraState cameraForMode(int mode, int base, Vector2 origin, float bearing,
      float heightScale, float offset) {
    float z;
    float t = 65.0f;
    switch (mode) {
      case 1:
        z = 15.50f;
        break;
      case 2:
        z = (base == 2) ? 17.00f : 16.75f;
        break;
      case 4:
        z = 19.00f;
        t = 75.0f;
        break;
      case 3:
        z = (base == 2) ? 18.25f : 17.75f;
        t = 55.0f;
        break;
      default:
        z = 17.75f;
        t = 40.0f;
        break;
    }
    return new CameraState(origin, z, t, bearing, heightScale, offset);
  }

  /**
   * True only when position lies within nearRadius of the center target and, under a trial mode-3
   * camera at that target, sits inside a margin box on the left, right and top. The bottom only
   * has to be above the view height.
   */
  private boolean isRouteInView(CameraState center, int base, Vector2 position,
      int w, int h, float d) {
    /* check if we're close to the point */
    if (position.distanceSquared(center.getTarget()) > (nearRadius * nearRadius)) {
      return false;
    }

    /* check if point is central enough */
    ensureViewport(cameraForMode(
        3, base, center.getTarget(), center.getBearing(),
          center.getFieldOfView(), center.getOffset()), w, h, d);

    // A margin of about 20 percent; on a 480-pixel-wide view, x must fall between roughly 96 and
    // 384.
    float threshold = 0.19999999f;
    if (mode == 3) {
      /* it's ok for the point to be at an extreme when we're already
       * in this mode.
       */
      threshold = 0.0f;
    }

    int[] coords = viewport.worldToScreenInt(position);
    return (coords[0] > (threshold * viewport.getViewWidth())) &&
        (coords[0] < ((1.0f - threshold) * viewport.getViewWidth())) &&
        (coords[1] < viewport.getViewHeight()) &&
        (coords[1] > (threshold * viewport.getViewHeight()));
  }

  /**
   * Returns true (leading to mode 1, zoom 15.5) only at speed 20 or more, or 15 or more when
   * already in mode 1. The point must also be beyond farRadius, or outside the margin box of a
   * trial mode-2 camera.
   */
  private boolean shouldStayNear(CameraState center, int base, float speed,
      Vector2 position, int w, int h, float d) {
    float speedThreshold = 20.0f;
    // The lower threshold once in mode 1 keeps a small slowdown from leaving that mode.
    if (mode == 1) {
      speedThreshold = 15.0f;
    }

    /* check if we're going fast enough */
    if (speed < speedThreshold) {
      return false;
    }

    /* far away from the point */
    if (position.distanceSquared(center.getTarget()) > (farRadius * farRadius)) {
      return true;
    }

    /* check if point is off-center in the mode 2 camera */
    ensureViewport(cameraForMode(
        2, base, center.getTarget(), center.getBearing(),
          center.getFieldOfView(), center.getOffset()), w, h, d);

    float threshold = 0.19999999f;
    if (mode == 2) {
      /* it's ok for the point to be at an extreme when we're already
       * in mode 2
       */
      threshold = 0.0f;
    }

    int[] coords = viewport.worldToScreenInt(position);
    // The exact negation of the in-box test used in isRouteInView, so a point lying on the margin
    // counts as off-center.
    return !(coords[0] > (threshold * viewport.getViewWidth())) ||
        !(coords[0] < ((1.0f - threshold) * viewport.getViewWidth())) ||
        (coords[1] >= viewport.getViewHeight()) ||
        !(coords[1] > (threshold * viewport.getViewHeight()));
  }

  /**
   * Order matters. A visible next point wins mode 3 whatever the speed. A bad speed then keeps the
   * previous mode, turning 3 into 2 because the mode-3 test just failed. Otherwise the choice is
   * mode 1 or mode 2.
   */
  int chooseMode(
      CameraState center, int base, Vector2 routeStart, float speed, Vector2 nextPoint,
      int w, int h, float d) {
    if (isRouteInView(center, base, nextPoint, w, h, d)) {
      return 3;
    }

    // applyLocation passes -1 when the fix has no speed, so a missing speed takes this fallback
    // too.
    if ((speed < 0) || (speed > 100)) {
      /* unreasonable speed reading;
       * bail by reverting to the last mode, but only
       * if it wasn't mode 3
       */
      return (mode == 3) ? 2 : mode;
    }

    if (shouldStayNear(center, base, speed, nextPoint, w, h, d)) {
      return 1;
    }

    return 2;
  }

  @Override
  public CameraState transform(CameraState center, int base, float bearing) {
    // When bearing and tilt already match, center is returned as is instead of building a new
    // state.
    if ((center.getBearing() == bearing) && (center.getTilt() == 65.0f)) {
      return center;
    }
    return new CameraState(
        center.getTarget(),
        center.getZoom(),
        65.0f,
        bearing,
        center.getFieldOfView(),
        center.getOffset());
  }

  @Override
  public CameraState applyLocation(
      CameraState center, int base, Location location, RouteStep event,
      float alertDistance, int w, int h, float d) {
    Vector2 origin = Vector2.fromLatLng(location.getLatitude(), location.getLongitude());
    float bearing = location.getBearing();
    float heightScale = center.getFieldOfView();
    // The offset is a fraction of heightScale. With h 800 and primaryIndex plus secondaryIndex of
    // 200, it is 0.25 times heightScale.
    float offset = heightScale * (0.5f - ((primaryIndex + secondaryIndex) / (float) h));

    // A step of type 1 is replaced by its previous step, so the point tested comes from the
    // earlier step.
    if ((event != null) && (event.getType() == 1)) {
      event = event.getPrevious();
    }

    // A non-negative alertDistance is used directly as the zoom. This skips mode selection and
    // leaves the stored mode unchanged.
    if (alertDistance >= 0.0f) {
      return new CameraState(
          origin,
          alertDistance,
          pitchForZoom(alertDistance, base),
          bearing,
          heightScale,
          offset);
    }

    // This local shadows the field. Without an event the mode defaults to 2.
    int mode = 2;
    if (event != null) {
      Vector2 nextPoint = event.getLocation();
      float speed = location.hasSpeed() ? location.getSpeed() : -1.0f;
      mode = chooseMode(center, base, origin, speed, nextPoint, w, h, d);
    }
    // This must run after chooseMode, because chooseMode reads the previous mode.
    this.mode = mode;

    return cameraForMode(mode, base, origin, bearing, heightScale, offset);
  }

  @Override
  public CameraState applyLocationHeading(
      CameraState center, int base, Location location, TriangleSlice routeSlice,
      int w, int h, float d) {
    if (routeSlice == null) {
      return center;
    }

    Vector2 origin = Vector2.fromLatLng(location.getLatitude(), location.getLongitude());
    // The bearing aims from the current location at the slice's last point, so the slice must not
    // be empty.
    Vector2 destination = routeSlice.get(routeSlice.size() - 1);
    float z = 15.0f;
    float t = 40.0f;
    float bearing = GeometryUtils.heading(origin, destination);
    float heightScale = center.getFieldOfView();
    float offset = heightScale * (0.5f - ((primaryIndex + secondaryIndex) / (float) h));
    CameraState state = new CameraState(origin, z, t, bearing, heightScale, offset);

    // The viewport is prepared with a trial camera at zoom 15 and tilt 40, and q is that view's
    // ground quad that every scaleToFit call measures against.
    ensureViewport(state, w, h, d);
    Quad q = viewport.getBounds();
    float scale = scaleToFit(origin, q, w, h, origin);
    Vector2 v = new Vector2();
    int ndx = 0;
    // With 25 points the step is 2, so indices 0, 2, up to 24 are sampled (13 points). Slices
    // under 10 points use step 1.
    int step = routeSlice.size() / 10;
    if (step == 0) {
      step = 1;
    }
    // Sample about ten route points and zoom out far enough to fit them all.
    while (ndx < routeSlice.size()) {
      routeSlice.getPoint(ndx, v);
      scale = Math.max(scale, scaleToFit(v, q, w, h, origin));
      ndx += step;
    }
    float popIn = 0.4f;

    // A scale of 4 gives 15 - 2 - 0.4 = 12.6; a scale of 1 gives 14.6. Zoom never drops below 8.
    z = 15.0f - ((float)Math.log(scale) * invLog2) - popIn;
    z = Math.max(8.0f, z);
    return new CameraState(
        state.getTarget(), z, state.getTilt(), state.getBearing(),
        state.getFieldOfView(), state.getOffset());
  }

  @Override
  public CameraState applyRoute(CameraState center, int base, RouteStep event,
      boolean pending) {
    // A pending route uses mode 4 (zoom 19, tilt 75); otherwise mode 5 falls to the default preset
    // (zoom 17.75, tilt 40). The event distance fills the bearing argument, and the offset is
    // zero.
    Vector2 origin = event.getLocation();
    float heightScale = center.getFieldOfView();
    return pending
        ? cameraForMode(4, base, origin, event.getDistance(), heightScale, 0.0f)
        : cameraForMode(5, base, origin, event.getDistance(), heightScale, 0.0f);
  }
}
