package navigation2;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.GeoPoint;
import app.geo.proj.GeometryUtils;
import app.geo.proj.QuadTreeIndex;
import app.geo.proj.TriangleListBuilder;
import app.geo.proj.TriangleSlice;
import app.geo.proj.Vector2;
import app.tags.ProtoMessage;
import app.tags.TagIo;

/**
 * Describes a trip that a user can take to get from point A to point B. In
 * particular, it describes the sequence of stops this trip entails, the exact
 * road this trip follows between stops, and when the user will get from stop to
 * stop.
 */
public final class Trip {
  /**
   * A traffic status code is its index in this array. TrafficSpan maps any code outside 0..5 to 0,
   * so every stored status names an entry here.
   */
  public static final String[] TRAFFIC_STATUS_NAMES = {
    "TRAFFIC_STATUS_UNKNOWN",
    "TRAFFIC_STATUS_BLACK",
    "TRAFFIC_STATUS_RED",
    "TRAFFIC_STATUS_YELLOW",
    "TRAFFIC_STATUS_GREEN",
    "TRAFFIC_STATUS_IRRELEVANT"
    };

  /**
   * One shared instance is enough because DistanceComparator keeps no state.
   */
  private static final Comparator DISTANCE_COMPARATOR = new DistanceComparator();

  /** The list of stops this trip stops at, in order. */
  private final RouteStep[] stops;
  /** The stop events, starting with the first and ending with the last stop. */
  private final SnappedWaypoint[] stopEvents;
  /** The ID of the route this trip follows. */
  private final int routeId;
  /** The direction indicator. */
  private int direction;
  /** The geometry this trip follows. */
  private CoordList shape;
  /** The quad-tree index to speed up nearest road segment queries. */
  private QuadTreeIndex shapeIndex;
  /** Cumulative distances to each shape point. */
  private double[] cumulativeLengths;
  /** Cumulative travel times to each shape point. */
  private double[] cumulativeTimes;
  /** (shape point index, offset) pairs, sorted by point index. */
  private volatile IntPair[] offsetTable;
  /** The initial offset of this trip. */
  private int initialIndex;
  private DirectionsRequest observer;
  /** Traffic status spans along the shape. */
  private ArrayList trafficSegments;
  /**
   * Set once, at the end of the constructor. resetTrafficSegments leaves it unchanged.
   */
  private boolean trafficEnabled = false;
  private float minSpeed;
  private float maxSpeed;
  
  /** The transportation mode for this trip. */
  private final int vehicleType;
  private final boolean wheelchairAccessible;
  
  /** The index of this trip. */
  private final int routeIndex;
  /** The headsign of this trip. */
  private String headsign;
  private boolean frequencyBased;
  private long startTime;

  public Trip(final ProtoMessage trip, StopInfo[] stops, float minSpeed,
              float maxSpeed, int vehicleType, boolean wheelchairAccessible,
              StopInfo targetStop, int routeIndex) {
    this.minSpeed = minSpeed;
    this.maxSpeed = maxSpeed;
    this.vehicleType = vehicleType;
    this.wheelchairAccessible = wheelchairAccessible;
    // A nonzero field 21 marks a frequency-based trip, which gets no RouteSteps.
    this.frequencyBased = trip.getInt(21) != 0;
    // Uptime, so this can only be compared with other SystemClock.uptimeMillis readings.
    this.startTime = SystemClock.uptimeMillis();
    
    // Only one segment (field 9) is handled, and every later read comes from it.
    if (trip.getCount(9) != 1)
      throw new IllegalArgumentException("Trips with multiple routes are not supported.");
    
    this.headsign = trip.getString(20);
    
    ProtoMessage segment = trip.getMessageAt(9, 0);
    
    this.routeId = segment.getInt(11);
    this.direction = segment.getInt(1);
    this.routeIndex = routeIndex;
    // The shape must exist before buildStops and buildTrafficSegments run, since both index into
    // it and clamp to its size.
    setShape(decodeShapePoints(segment));
    
    // Frequency-based trips carry no detailed stop descriptions.
    String lastStopName = null;
    // The stops argument must be non-empty on both branches, because the stop events take its
    // first and last entries.
    if (!frequencyBased) {
      lastStopName = stops[stops.length - 1].getTitle();
      if (lastStopName == null)
        lastStopName = stops[stops.length - 1].getAddress();
      // Create the guidance steps corresponding to stops on this trip.
      this.stops = buildStops(segment, shape, lastStopName);
    } else {
      this.stops = new RouteStep[0];
    }
    
    // Create the stop events between the first and the last stop.
    this.stopEvents = buildStopEvents(segment, stops[0],
                                      stops[stops.length - 1], targetStop);
    
    // Annotate traffic segments.
    buildTrafficSegments(segment);
    // This must run after buildTrafficSegments, because it reads the spans built there.
    this.trafficEnabled = hasMeaningfulTraffic();
    // offsetTable comes from the segment when it lists offsets; otherwise it is derived from
    // this.stops, which is assigned above.
    if (!readOffsets(segment)) {
      buildOffsetTable();
      // Without offsets the initial offset comes from the trip meta-data.
      this.initialIndex = segment.getInt(2);
    } else {
      // We found some offsets.
      this.initialIndex = interpolateOffset(0.0);
    }
  }

  /**
   * Both arrays have one entry per shape point, and entry i is the total up to point i. Segment
   * lengths 10 and 20 give lengths [0, 10, 30].
   */
  private void computeCumulativeDistances() {
    cumulativeLengths = new double[shape.size()];
    cumulativeTimes = new double[shape.size()];
    // An empty shape leaves both arrays empty.
    if (shape.size() == 0)
      return;
    double distance = 0.0;
    double time = 0.0;
    cumulativeLengths[0] = 0.0;
    cumulativeTimes[0] = 0.0;
    for (int i = 1; i < cumulativeLengths.length; ++i) {
      double d = shape.segmentLength(i - 1);
      distance += d;
      // The divisor is taken at point i, the far end of the segment.
      time += (d / Vector2.scaleAt(shape.get(i).getY()));
      cumulativeLengths[i] = distance;
      cumulativeTimes[i] = time;
    }
  }

  /** Finds the first guidance step of type 1 on a stop. */
  private static GuidanceStep findBoardingTransfer(RouteStep stop) {
    for (Iterator it = stop.getListeners().iterator(); it.hasNext();) {
      GuidanceStep s = (GuidanceStep) it.next();
      if (s.getType() == 1)
        return s;
    }
    return null;
  }

  /**
   * Creates a polyline from an array of points. A point equal to the previous
   * one is moved towards the next point by at most 8 units, and shifted by 8
   * units if it still equals the previous one.
   *
   * @param points the array of points
   * @return the polyline corresponding to <tt>points</tt>
   */
  static CoordList buildShape(GeoPoint[] points) {
    // Consecutive equal points are nudged apart. If the next point is 20 units away, the duplicate
    // moves 8 units toward it (fraction 8/20 = 0.4). interpolate writes its result back into v.
    Vector2 previous = null;
    int step = 8;
    TriangleListBuilder bld = new TriangleListBuilder(points.length);
    for (int i = 0, n = points.length; i < n; ++i) {
      GeoPoint p = points[i];
      Vector2 v = Vector2.of(p.getLatitude(), p.getLongitude());
      if (previous != null && v.equals(previous)) {
        if (i + 1 < n) {
          Vector2 n1 = Vector2.of(points[i + 1].getLatitude(), points[i + 1].getLongitude());
          float len = n1.distanceTo(v);
          // The point moves only when the next point is farther than the step, so the nudge never
          // passes it.
          if (len > step)
            Vector2.lerp(v, n1, ((float) step) / len, v);
        }
        // Covers the last point, a next point within 8 units, and a move that still lands on the
        // previous point.
        if (v.equals(previous))
          v.setX(v.getX() + step);
      }
      bld.add(v);
      previous = v;
    }
    return bld.build();
  }

  /**
   * Creates the stop events of a trip: the first stop, the events listed in
   * the descriptor, and the last stop.
   *
   * @param trip the trip descriptor
   * @param firstStop the first stop
   * @param lastStop the last stop
   * @param targetStop the stop whose event is marked as snapped; may be null
   * @return the array of stop events
   */
  private SnappedWaypoint[] buildStopEvents(ProtoMessage trip,
                                            StopInfo firstStop, StopInfo lastStop,
                                            StopInfo targetStop) {
    int numberStopEvents = trip.getCount(16);
    // Two extra slots: index 0 is firstStop and the last index is lastStop. With 3 descriptor
    // events the array has length 5.
    SnappedWaypoint[] stopEvents = new SnappedWaypoint[numberStopEvents + 2];
    stopEvents[0] = new SnappedWaypoint(firstStop, this);
    stopEvents[numberStopEvents + 1] = new SnappedWaypoint(lastStop, this);

    for (int i = 0; i < numberStopEvents; ++i) {
      stopEvents[i + 1] = new SnappedWaypoint(trip.getMessageAt(16, i), this);
      // Only the intermediate events are compared with targetStop, by point equality. The first
      // and last events are never marked snapped.
      if (targetStop != null && targetStop.getPoint().equals(stopEvents[i + 1]
          .getPoint()))
        stopEvents[i + 1].setSnapped(true);
    }
    return stopEvents;
  }

  /**
   * Creates an array of guidance steps, one per stop. Also chains guidance
   * steps in <tt>stops</tt> to simplify traversal, and sets transfer step
   * references.
   *
   * @param segment the trip segment descriptor
   * @param shape polyline representing the trip path
   * @param lastStopName Ultimate destination of the trip. May be null.
   * @return an array of guidance steps
   */
  static RouteStep[] buildStops(ProtoMessage segment, CoordList shape,
                                String lastStopName) {
    int stopCount = segment.getCount(10);
    RouteStep[] stops = new RouteStep[stopCount];

    ProtoMessage stop = null;
    for (int i = 0; i < stopCount; ++i) {
      ProtoMessage prev = stop;
      // Every stop but the first one has a previous stop.
      stop = segment.getMessageAt(10, i);

      // A stop's arrival time and delay are read from the previous stop's message (fields 3 and
      // 4). The first stop gets 0 for both.
      int arrivalTime = 0;
      int delay = 0;
      if (prev != null) {
        arrivalTime = TagIo.getInt(prev, 3);
        delay = TagIo.getInt(prev, 4);
      }
      
      // Index of the shape point at this stop.
      int pointIndex = TagIo.getInt(stop, 5);
      
      float incomingBearing = 0.0f;
      float outgoingBearing = 0.0f;
      // Segment k runs from point k to point k+1. The first point uses its outgoing segment for
      // both bearings, the last point its incoming one. With fewer than two points both bearings
      // stay 0.
      if (shape.size() >= 2) {
        incomingBearing = pointIndex > 0 ? shape.bearing(pointIndex - 1)
            : shape.bearing(pointIndex);
        outgoingBearing = pointIndex < shape.size() - 1 ? shape.bearing(pointIndex)
            : shape.bearing(pointIndex - 1);
      }
      // pointIndex must be a valid shape index.
      stops[i] = new RouteStep(stop, shape.get(pointIndex), i, arrivalTime,
                               delay, incomingBearing, outgoingBearing, lastStopName);
    }

    for (int i = 1; i < stops.length; ++i) {
      stops[i - 1].setNext(stops[i]);
      stops[i].setPrevious(stops[i - 1]);
    }

    // The last stop is skipped because there is no following stop to board. Each transfer step
    // points at the next stop's first type-1 step, or at null.
    for (int i = 0; i < stops.length - 1; ++i) {
      List listeners = stops[i].getListeners();
      for (Iterator it = listeners.iterator(); it.hasNext();) {
        GuidanceStep s = (GuidanceStep) it.next();
        if (s.isActive())
          s.setParent(findBoardingTransfer(stops[i + 1]));
      }
    }
    return stops;
  }

  /**
   * Finds shape segments closer than <tt>thresholdMeters</tt> to
   * <tt>point</tt>. Unless <tt>findAll</tt> is set, only the closest one is
   * kept.
   */
  private List findNearbyPoints(Vector2 point, double thresholdMeters,
                                boolean findAll) {
    // The box is padded one unit past the threshold and then truncated to an int, so edge segments
    // still come back. The distance test below filters exactly.
    List triangles = shapeIndex.query(BoundingRect.inflate(point,
        (int) (thresholdMeters + 1)));
    if (triangles.size() == 0)
      return null;
    ArrayList out = new ArrayList();
    Vector2 p0 = new Vector2();
    Vector2 p1 = new Vector2();
    Vector2 proj = new Vector2();
    for (int i = 0; i < triangles.size(); ++i) {
      TriangleSlice t = (TriangleSlice) triangles.get(i);
      // A slice of k points holds k-1 segments.
      int vertexCount = t.size() - 1;
      for (int j = 0; j < vertexCount; ++j) {
        t.getPoint(j, p0);
        t.getPoint(j + 1, p1);
        double d = Vector2.distanceToSegment(p0, p1, point, proj);
        // The negated test also rejects NaN distances.
        if (!(d < thresholdMeters))
          continue;

        TripLocation loc;
        // With findAll, every hit gets its own entry. Otherwise the single entry is replaced only
        // by a strictly closer hit, so the first of two equally close segments is kept.
        if (findAll || out.size() == 0) {
          loc = new TripLocation();
          out.add(loc);
        } else {
          loc = d < ((TripLocation) out.get(0)).distance ? (TripLocation) out
              .get(0) : null;
        }

        if (loc != null) {
          loc.trip = this;
          loc.distance = d;
          // Converts the slice-local index to an index into the whole shape.
          loc.segmentIndex = j + t.getStart();
          // proj is reused for every segment, so it is copied.
          loc.point = Vector2.copyOf(proj);
          loc.bearing = GeometryUtils.heading(p0, p1);
        }
      }
    }
    // Returns null rather than an empty list.
    if (out.size() == 0)
      return null;
    return out;
  }

  /**
   * The index and cumulative arrays are rebuilt from the new shape, in that order.
   */
  private void setShape(GeoPoint[] shapePoints) {
    shape = buildShape(shapePoints);
    shapeIndex = new QuadTreeIndex(shape);
    computeCumulativeDistances();
  }

  /**
   * Decodes the shape points of a trip segment. Each leg holds a start
   * location followed by 16-bit big-endian latitude and longitude deltas.
   */
  static GeoPoint[] decodeShapePoints(ProtoMessage segment) {
    // Each leg yields one start point plus one point per 4 delta bytes. A leg with 12 bytes yields
    // 4 points.
    int legCount = segment.getCount(7);
    int pointCount = 0;
    for (int i = 0; i < legCount; ++i) {
      byte[] bytes = segment.getMessageAt(7, i).getBytes(9);
      pointCount += (bytes == null ? 0 : bytes.length / 4) + 1;
    }

    GeoPoint[] points = new GeoPoint[pointCount];
    for (int i = 0, k = 0; i < legCount; ++i) {
      ProtoMessage leg = segment.getMessageAt(7, i);
      ProtoMessage loc = leg.getMessage(8).getMessage(14);
      int lat = loc.getInt(1);
      int lon = loc.getInt(2);
      points[k++] = new GeoPoint(lat, lon);
      byte[] offsets = leg.getBytes(9);
      if (offsets != null) {
        // Each pair of bytes is a signed 16-bit delta added to the running value: 0xFF,0xFE adds
        // -2. Each leg starts over from its own start location.
        for (int j = 0, n = offsets.length; j < n;) {
          lat += (short) (((offsets[j++] & 0xff) << 8) + (offsets[j++] & 0xff));
          lon += (short) (((offsets[j++] & 0xff) << 8) + (offsets[j++] & 0xff));
          points[k++] = new GeoPoint(lat, lon);
        }
      }
    }
    
    return points;
  }

  /**
   * Entry i holds the sum of getHeading over the stops after i, so the last entry holds 0. The
   * field is assigned only after the table is complete.
   */
  private void buildOffsetTable() {
    if (stops == null)
      return;
    // Offsets accumulate from the last stop backwards.
    IntPair[] table = new IntPair[stops.length];
    for (int i = table.length - 1, distance = 0; i >= 0; --i) {
      table[i] = new IntPair(stops[i].getPoint(), distance);
      distance += stops[i].getHeading();
    }
    offsetTable = table;
  }

  public TripLocation[] findPointsNear(Vector2 point, double thresholdMeters,
                                       boolean shouldSort) {
    // An empty array, never null, when nothing is in range.
    List points = findNearbyPoints(point, thresholdMeters, true);
    TripLocation[] locations;
    if (points == null) {
      locations = new TripLocation[0];
    } else {
      locations = (TripLocation[]) points
          .toArray(new TripLocation[points.size()]);
      if (shouldSort)
        Arrays.sort(locations, DISTANCE_COMPARATOR);
    }
    return locations;
  }

  /**
   * Returns null when no segment lies within the threshold.
   */
  public TripLocation findNearestPoint(Vector2 point, double thresholdMeters) {
    List points = findNearbyPoints(point, thresholdMeters, false);
    return points == null ? null : (TripLocation) points.get(0);
  }

  /**
   * The length up to the segment's start point, plus the straight-line distance from that point to
   * the projected point.
   */
  public double distanceAlong(TripLocation p) {
    return cumulativeLengths[p.getSegmentIndex()]
        + shape.get(p.getSegmentIndex()).distanceTo(p.point);
  }

  public RouteStep getStop(int stopNumber) {
    return stops[stopNumber];
  }

  public int indexForDistance(double d) {
    // A miss becomes the last point at or before d. For lengths [0, 10, 30] and d = 15 the search
    // returns -3, giving 1. For d below 0 the result is -1.
    int index = Arrays.binarySearch(cumulativeLengths, d);
    if (index < 0)
      index = -index - 2;
    return index;
  }

  public double getCumulativeLength(int index) {
    return cumulativeLengths[index];
  }

  public double getCumulativeTime(int index) {
    return cumulativeTimes[index];
  }

  /**
   * Like distanceAlong, but in time. The partial segment is divided by the scale at the projected
   * point.
   */
  public double getTimeAlong(TripLocation bp) {
    return cumulativeTimes[bp.getSegmentIndex()]
        + shape.get(bp.getSegmentIndex()).distanceTo(bp.point)
        / Vector2.scaleAt(bp.point.getY());
  }

  public float getMinSpeed() {
    return minSpeed;
  }

  public float getMaxSpeed() {
    return maxSpeed;
  }

  public int getRouteId() {
    return routeId;
  }

  /**
   * Interpolates an offset from the offset table for distance <tt>d</tt>.
   *
   * @param d distance along the trip
   * @return the interpolated offset, or 0 at or past the last table entry
   */
  public int interpolateOffset(double d) {
    // A local copy, so the whole method works on one table even if resetTrafficSegments replaces
    // the field.
    IntPair[] offsetTable = this.offsetTable;
    // The key is a shape point index, and OffsetComparator orders only by first, so the table must
    // be sorted by first.
    int index = Arrays.binarySearch(offsetTable,
        new IntPair(indexForDistance(d), 0), new OffsetComparator(this));
    if (index < 0)
      index = -index - 2;
    if (index >= offsetTable.length - 1)
      return 0;
    if (index < 0)
      return offsetTable[0].second;

    // Linear interpolation. Take entries with offsets 100 and 40 at d0 = 0 and d1 = 60. For d = 15
    // the result is (100-40)*(45/60)+40 = 85, and the cast truncates the value.
    double d0 = cumulativeLengths[offsetTable[index].first];
    double d1 = cumulativeLengths[offsetTable[index + 1].first];
    return (int) ((offsetTable[index].second - offsetTable[index + 1].second)
        * ((d1 - d) / (d1 - d0)) + offsetTable[index + 1].second);
  }

  /**
   * Returns false and leaves offsetTable untouched when there are no entries. Entries keep the
   * descriptor's order.
   */
  boolean readOffsets(final ProtoMessage segment) {
    int offsetCount = segment.getCount(12);
    if (offsetCount == 0)
      return false;

    offsetTable = new IntPair[offsetCount];
    for (int i = 0; i < offsetCount; ++i) {
      ProtoMessage offset = segment.getMessageAt(12, i);
      int index = offset.getInt(13);
      int distance = offset.getInt(14);
      offsetTable[i] = new IntPair(index, distance);
    }
    
    return true;
  }

  /**
   * Finds intermediate stop events that have a type, are not snapped and lie
   * beyond a given offset.
   *
   * @param offsetB the offset to compare against
   * @return a list of {@link SnappedWaypoint} objects
   */
  public Collection getUpcomingStopEvents(double offsetB) {
    ArrayList upcomingEvents = new ArrayList();
    // Only intermediate events are checked, and an event must lie strictly beyond offsetB.
    for (int i = 1; i < stopEvents.length - 1; ++i) {
      if (!stopEvents[i].hasType() || stopEvents[i].isSnapped())
        continue;
      if (stopEvents[i].getSnappedDistance() > offsetB)
        upcomingEvents.add(stopEvents[i]);
    }
    return upcomingEvents;
  }

  public boolean isFerry() {
    return vehicleType == 4;
  }

  public boolean isTram() {
    return vehicleType == 0;
  }

  public boolean isRail() {
    return vehicleType == 2;
  }

  public boolean isSubway() {
    return vehicleType == 1;
  }

  public boolean isWheelchairAccessible() {
    return wheelchairAccessible;
  }

  public int getStopCount() {
    return stops.length;
  }

  public StopInfo getFirstStop() {
    return stopEvents == null ? null : stopEvents[0];
  }

  public StopInfo getLastStop() {
    return stopEvents == null ? null : stopEvents[stopEvents.length - 1];
  }

  public CoordList getShape() {
    return shape;
  }

  public int getInitialIndex() {
    return initialIndex;
  }

  public int getDirection() {
    return direction;
  }

  public int getRouteIndex() {
    return routeIndex;
  }

  /**
   * Builds traffic spans along the shape. Each entry ends the current span at
   * a shape point and gives the status of the following span.
   */
  void buildTrafficSegments(ProtoMessage p) {
    // Status is 0 before the first entry. Ends are clamped to the last point, and empty spans are
    // dropped. With 10 points and entries (3, 2) and (7, 4), the spans are 0..3 with status 0,
    // 3..7 with status 2 and 7..9 with status 4.
    trafficSegments = new ArrayList();
    int count = p.getCount(15);
    int status = 0;
    int start = 0;
    for (int i = 0; i < count; ++i) {
      ProtoMessage traffic = p.getMessageAt(15, i);
      int end = traffic.getInt(1);
      if (end >= shape.size())
        end = shape.size() - 1;
      if (end > start)
        trafficSegments.add(new TrafficSpan(start, end, status));
      status = traffic.getInt(2);
      start = end;
    }
    if (start < shape.size() - 1)
      trafficSegments.add(new TrafficSpan(start, shape.size() - 1, status));
  }

  public boolean hasMeaningfulTraffic() {
    if (trafficSegments == null || trafficSegments.size() == 0)
      return false;
    if (trafficSegments.size() == 1) {
      TrafficSpan ts = (TrafficSpan) trafficSegments.get(0);
      // Statuses 0 and 5 are unknown and irrelevant, see TRAFFIC_STATUS_NAMES.
      if (ts.getStatus() == 0
          || ts.getStatus() == 5)
        return false;
    }
    return true;
  }

  public Collection getTrafficSegments() {
    return trafficSegments;
  }

  public SnappedWaypoint[] getStopEvents() {
    return stopEvents;
  }

  public String getHeadsign() {
    return headsign;
  }

  public void setHeadsign(String headsign) {
    this.headsign = headsign;
  }

  public boolean isFrequencyBased() {
    return frequencyBased;
  }

  public long getStartTime() {
    return startTime;
  }

  /**
   * trafficEnabled keeps its value. The offset table is rebuilt from the stops, replacing any
   * table read from the descriptor.
   */
  public void resetTrafficSegments() {
    trafficSegments = null;
    buildOffsetTable();
  }

  public boolean isTrafficEnabled() {
    return trafficEnabled;
  }

  void setObserver(DirectionsRequest observer) {
    this.observer = observer;
  }

  DirectionsRequest getObserver() {
    return observer;
  }

  /**
   * Frequency-based trips have no RouteSteps, so the last stop's address is used instead.
   */
  public String getDisplayHeadsign() {
    if (frequencyBased)
      return getLastStop().getAddress();

    StepText text = stops[stops.length - 1].getFirstSecondary();
    return text != null ? text.getText() : stops[stops.length - 1].getText()
        .toString();
  }
}
