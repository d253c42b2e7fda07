package com.google.android.maps.driveabout.app;

import android.os.SystemClock;
import app.dataservice.ParameterManager;
import app.geo.proj.CoordList;
import app.geo.proj.GeometryUtils;
import app.geo.proj.Vector2;
import app.location.ExtendedLocation;
import navigation2.TripLocation;

/**
 * Estimates the position along a path between location fixes and pushes it to the host overlay.
 */
public class RouteMatcher {
  private final DirectionArrowOverlay host;
  private CoordList currentPath;

  private float offset;
  private int segmentIndex;
  private double speed;               // forward speed; measured in mercator pixels/ms
  private long startTime;             // system clock time of most recent update
  private long lastUpdateTime;        // uptime until which the position is extrapolated
  private float bearing;              // direction of travel in degrees
  private ExtendedLocation lastLocation;

  public RouteMatcher(DirectionArrowOverlay host) {
    this.host = host;
  }

  /**
   * Returns -1 for a path with fewer than two points. On a tie, the earlier segment wins.
   */
  private int nearestSegment(CoordList path, Vector2 loc) {
    float minDist = Float.MAX_VALUE;
    int ofs = -1;
    int segs = path.size() - 1;
    Vector2 a = new Vector2(), b = new Vector2(), tmp = new Vector2();
    for (int i = 0; i < segs; ++i) {
      path.getPoint(i, a);
      path.getPoint(i + 1, b);
      float dist = Vector2.distanceToSegment(a, b, loc, tmp);
      if (dist < minDist) {
        ofs = i;
        minDist = dist;
      }
    }

    return ofs;
  }

  // Returns the distance between the points (i1, o1), and (i2, o2), where i
  // denotes the segment number and o represents the fractional offset along
  // the segment.  If i2 < i1 then the result is negative.
  float interpolateDistance(CoordList path, int i1, float o1, int i2, float o2) {
    // For a segment of length 100 with o1 0.2 and o2 0.7, the result is 50.
    if (i1 == i2) {
      return path.get(i1).distanceTo(path.get(i1 + 1)) * (o2 - o1);
    }
    float d = 0;
    boolean reversed = false;
    if (i1 > i2) {
      reversed = true;
      int tmpi = i1; i1 = i2; i2 = tmpi;
      float tmp = o1; o1 = o2; o2 = tmp;
    }
    Vector2 a = path.get(i1), b = path.get(i1 + 1);
    // The total is the rest of the first segment, plus the whole middle segments, plus the covered
    // part of the last segment.
    d += a.distanceTo(b) * (1 - o1);
    for (int i = i1 + 1; i < i2; ++i) {
      Vector2 c = path.get(i + 1);
      d += b.distanceTo(c);
      b = c;
    }
    Vector2 c = path.get(i2 + 1);
    d += b.distanceTo(c) * o2;

    return reversed ? -d : d;
  }

  public synchronized int update() {
    long now = SystemClock.uptimeMillis();
    int active = 0;
    // When not tracking, or past the extrapolation window, only startTime is reset, so idle time
    // never enters the next delta.
    if (!isTracking() || now > lastUpdateTime) {
      startTime = now;
    } else {
      int dt = (int)(now - startTime);
      startTime = now;
      active = advance(dt);
    }
     
    return active;
  }

  // Updates the estimated position based on the measured speed and the timer
  // delta.
  int advance(int dt) {
    int active = 0;
    Vector2 a = currentPath.get(segmentIndex);
    Vector2 b = currentPath.get(segmentIndex + 1);
    // Speed is in pixels per ms, so speed * dt divided by the segment length is a fraction of the
    // segment.
    offset += speed * dt / a.distanceTo(b);
    while (offset > 1) {
      // On the last segment, the position is pinned to the end point and the path is dropped,
      // which stops tracking.
      if (segmentIndex == currentPath.size() - 2) {
        host.setPosition(b, GeometryUtils.heading(a, b));
        currentPath = null;
        break;
      }
      offset -= 1;
      segmentIndex++;
      Vector2 c = currentPath.get(segmentIndex + 1);
      float nextBearing = GeometryUtils.heading(b, c);
      // degrees to radians
      double faceAngle = Math.cos((bearing - nextBearing) * 0.017453292519943295);
      offset *= a.distanceTo(b) / b.distanceTo(c) * faceAngle;
      speed *= faceAngle;
      // Below 0.1 pixels per ms, the previous bearing is kept.
      if (speed >= .1) bearing = nextBearing;
      a = b;
      b = c;
    } 

    if (currentPath != null) {
      host.setPosition(a.interpolate(b, offset), bearing);
      active = isTracking() ? 1 : 0;
    }
    
    return active;
  }
  
  public synchronized void onLocationChanged(ExtendedLocation loc) {
    int dt = 0;
    if (lastLocation != null)
      dt = (int)(loc.getTime() - lastLocation.getTime());
    applyLocation(loc, dt);
    // Extrapolation is allowed only until now plus the gap between the last two fixes.
    lastUpdateTime = SystemClock.uptimeMillis() + dt;
    lastLocation = loc;
  }
  
  void applyLocation(ExtendedLocation loc, int dt) {
    // This value is used as the pixels-per-meter scale for every meter conversion below.
    double pixelsPerMeter = Vector2.unitsPerMeter(loc.getLatitude());

    // Find the position and path.
    Vector2 point = null;
    CoordList path = null;
    int index = 0;
    double snapRadius = ParameterManager.getInstance().getSnapDistance();
    TripLocation snap = loc.getRoadRef();
    // A snapped route match within the snap distance is preferred. Otherwise the road match is
    // used, and with neither, the raw position is used.
    if (loc.hasOnRouteConfidence() && snap != null &&
        snap.getDistance() / pixelsPerMeter < snapRadius) {
      path = snap.getTrip().getShape();
      index = snap.getSegmentIndex();
      point = snap.getPoint();
    } else if (loc.isOnRoad()) {
      path = loc.getRoadSegment().getPath();
      point = loc.getRoutePosition();
      index = nearestSegment(path, point);
      // Reverse the path if it's clear the driver is going backwards:
      float pathBearing = path.bearing(index);
      float deviation = loc.getBearing() - pathBearing;
      if (deviation <= -180) deviation += 360;
      if (deviation > 180) deviation -= 360;
      // More than 90° off the path direction means travel against the path order. Reversing maps
      // segment i to size - 2 - i, so with 5 points, 0 becomes 3.
      if (Math.abs(deviation) > 90) {
        path = path.reversed();
        index = path.size() - 2 - index;
      }
    }
     
    boolean newSegment = true;
    if (path != null) {
      Vector2 a = path.get(index);
      Vector2 b = path.get(index + 1);

      // Line up the vehicle with the direction of travel, and if adequate
      // compute the effective speed of the vehicle.
      float locBearing = GeometryUtils.heading(a, b);

      double locSpeed = 0;
      if (loc.hasSpeed()) {
        // m/s times pixels per meter, divided by 1000, gives pixels per ms. The cosine keeps only
        // the part along the segment.
        locSpeed = loc.getSpeed() * pixelsPerMeter / 1000;
        locSpeed *= Math.cos((locBearing - loc.getBearing()) * 0.017453292519943295);
      }
      
      // On the same path and within the accuracy of the location, keep the
      // current position and only correct the speed.
      if (path == currentPath) {
        float dist = interpolateDistance(
            path, segmentIndex, offset, index, Vector2.projectOffset(a, b, point));
        if (Math.abs(dist) < loc.getAccuracy() * pixelsPerMeter) {
          locSpeed *= Math.cos((path.bearing(segmentIndex) - locBearing) 
              * 0.017453292519943295);
          // Adds the position gap spread over dt, so the estimate closes the gap during the next
          // interval.
          if (dt > 0) locSpeed += dist / dt;
          speed = locSpeed;
          if (speed >= .1) {
            bearing = locBearing;
            host.setRotation(bearing);
          }
          newSegment = false;
        }
      }

      // Snap to the new point and start a new animation cycle.
      if (newSegment) {
        offset = Vector2.projectOffset(a, b, point);
        speed = locSpeed;
        currentPath = path;
        segmentIndex = index;
        // When barely moving, the fix's bearing is used instead of the segment heading.
        bearing = speed < .1 ? loc.getBearing() : locBearing; 
        startTime = SystemClock.uptimeMillis();
        host.setPosition(point, bearing);
      }
    } else {
      currentPath = null;
      bearing = loc.getBearing();
      point = Vector2.fromLatLng(loc.getLatitude(), loc.getLongitude());
      host.setPosition(point, bearing);
    }
  
    // The marker's minimum size is the accuracy radius in pixels.
    host.setMinimumSize((int)(loc.getAccuracy() * pixelsPerMeter));
  }

  /**
   * Returns true when not extrapolating. Otherwise tmp is truncated to int and moved speed * dt
   * along the bearing, with 0° pointing to +y.
   */
  public synchronized boolean advanceTo(int dt, Vector2 tmp) {
    if (!isTracking() || SystemClock.uptimeMillis() > lastUpdateTime)
      return true;

    double advance = speed * dt;
    int x = tmp.getX(); int y = tmp.getY();
    double angle = bearing * 0.017453292519943295;
    x += Math.sin(angle) * advance;
    y += Math.cos(angle) * advance;
    tmp.setX(x); tmp.setY(y);
    return false;
  }

  public boolean isTracking() {
    // 0.1 pixels per ms is the threshold for "moving" throughout this class.
    return (currentPath != null && speed >= .1);
  }
}
