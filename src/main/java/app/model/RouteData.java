package app.model;

import app.geo.GeoPoint;
import app.map.LocationCodec;
import app.tags.ProtoMessage;

import java.io.IOException;
import java.util.Vector;

/**
 * One route of a directions result, read from its leg message: the duration (field 2) and
 * distance (field 3), the start and end times (4, 5), the description (6), the polyline (group 7:
 * a start location in 8 followed by 16-bit latitude and longitude deltas in 9), the steps (10)
 * and the times from points to the end (group 12: point index in 13, seconds in 14).
 * Each step becomes one instruction; runs of detail steps (mode 4) are shown as one grouped
 * instruction until the groups are expanded.
 */
public class RouteData {
  /** Step mode of detail steps, which collapse into groups. */
  private static final int DETAIL_MODE = 4;
  /** Step state of transit steps. */
  private static final int TRANSIT_STATE = 2;

  private ProtoMessage leg;
  private GeoPoint[] points;
  private ProtoWrapper[] steps;
  /** The shown instructions, and for each the index of its first step and its step count. */
  private RouteItem[] instructions;
  private int[] firstSteps;
  private int[] stepCounts;
  private boolean collapsed = true;
  private int[] segmentTimes;
  /** Seconds by which the latest refresh changed the duration. */
  public int timeOffset;

  /** An empty route, filled later by readFlags. */
  public RouteData(RouteDirections owner) {
    setLeg(new ProtoMessage(null));
  }

  public RouteData(RouteDirections owner, ProtoMessage leg) {
    setLeg(leg);
  }

  private void setLeg(ProtoMessage leg) {
    this.leg = leg;
    this.points = decodePoints(leg);
    int count = leg.getCount(10);
    steps = new ProtoWrapper[count];
    for (int i = 0; i < count; i++) {
      steps[i] = new ProtoWrapper();
      steps[i].setMessage(leg.getMessageAt(10, i));
    }
    segmentTimes = buildSegmentTimes();
    buildInstructions();
  }

  private static GeoPoint[] decodePoints(ProtoMessage leg) {
    int parts = leg.getCount(7);
    Vector result = new Vector();
    for (int i = 0; i < parts; i++) {
      ProtoMessage part = leg.getMessageAt(7, i);
      GeoPoint start = LocationCodec.parseLocation(part.getMessage(8));
      if (start == null) {
        continue;
      }
      int lat = start.getLatitude();
      int lon = start.getLongitude();
      result.addElement(start);
      byte[] deltas = part.getBytes(9);
      if (deltas != null) {
        for (int j = 0; j + 3 < deltas.length; j += 4) {
          lat += (short) (((deltas[j] & 0xff) << 8) + (deltas[j + 1] & 0xff));
          lon += (short) (((deltas[j + 2] & 0xff) << 8) + (deltas[j + 3] & 0xff));
          result.addElement(new GeoPoint(lat, lon));
        }
      }
    }
    GeoPoint[] array = new GeoPoint[result.size()];
    result.copyInto(array);
    return array;
  }

  /**
   * Seconds to the end for every point, interpolated by distance between the points that the leg
   * gives times for; null when it gives none.
   */
  private int[] buildSegmentTimes() {
    int known = leg.getCount(12);
    if (known == 0 || points.length == 0) {
      return null;
    }
    int[] times = new int[points.length];
    int lastIndex = -1;
    int lastTime = 0;
    for (int k = 0; k < known; k++) {
      ProtoMessage eta = leg.getMessageAt(12, k);
      int index = Math.min(Math.max(eta.getInt(13), 0), points.length - 1);
      int time = eta.getInt(14);
      if (lastIndex < 0) {
        for (int i = 0; i <= index; i++) {
          times[i] = time;
        }
      } else if (index > lastIndex) {
        long total = distance(lastIndex, index);
        long along = 0;
        for (int i = lastIndex + 1; i <= index; i++) {
          along += distance(i - 1, i);
          times[i] = total == 0 ? time
              : lastTime + (int) ((time - lastTime) * along / total);
        }
      }
      if (index > lastIndex) {
        lastIndex = index;
        lastTime = time;
      }
    }
    for (int i = lastIndex + 1; i < times.length; i++) {
      times[i] = lastTime;
    }
    return times;
  }

  private long distance(int from, int to) {
    long sum = 0;
    for (int i = from; i < to; i++) {
      sum += (long) Math.sqrt(points[i].squaredDistance(points[i + 1]));
    }
    return sum;
  }

  private void buildInstructions() {
    Vector items = new Vector();
    Vector firsts = new Vector();
    Vector counts = new Vector();
    int i = 0;
    while (i < steps.length) {
      int run = 1;
      if (collapsed && steps[i].getMode() == DETAIL_MODE) {
        while (i + run < steps.length && steps[i + run].getMode() == DETAIL_MODE) {
          run++;
        }
      }
      ProtoWrapper step = steps[i];
      int pointIndex = step.getIndex();
      GeoPoint point = (pointIndex >= 0 && pointIndex < points.length) ? points[pointIndex] : null;
      String label = step.getName() != null ? step.getName() : step.getText();
      items.addElement(new RouteItem(step, step.getState(), step.getMode(), step.getPriority(),
          point, label));
      firsts.addElement(new Integer(i));
      counts.addElement(new Integer(run));
      i += run;
    }
    instructions = new RouteItem[items.size()];
    items.copyInto(instructions);
    firstSteps = new int[items.size()];
    stepCounts = new int[items.size()];
    for (int k = 0; k < firstSteps.length; k++) {
      firstSteps[k] = ((Integer) firsts.elementAt(k)).intValue();
      stepCounts[k] = ((Integer) counts.elementAt(k)).intValue();
    }
  }

  /** A leg without a polyline is no route. */
  public boolean isValid() {
    return points.length > 0;
  }

  public GeoPoint[] getPoints() {
    return points;
  }

  /** Seconds to the end at each point, or null. */
  public int[] getSegmentTimes() {
    return segmentTimes;
  }

  public GeoPoint getStartPoint() {
    return points.length > 0 ? points[0] : null;
  }

  public GeoPoint getEndPoint() {
    return points.length > 0 ? points[points.length - 1] : null;
  }

  /** Duration in seconds. */
  public int getStartOffset() {
    return leg.getInt(2);
  }

  public boolean hasStartFlag() {
    return leg.has(2);
  }

  /** Distance in meters. */
  public int getStatus() {
    return leg.getInt(3);
  }

  public boolean hasEndFlag() {
    return leg.has(3);
  }

  /** Extra seconds that traffic adds to the leg, 0 when unknown. */
  public int getDelay() {
    return leg.has(11) ? leg.getInt(11) : 0;
  }

  public String getDescription() {
    return leg.getString(6);
  }

  /** Start time. */
  public ProtoMessage getExtrasA() {
    return leg.getMessage(4);
  }

  /** Arrival time. */
  public ProtoMessage getExtrasB() {
    return leg.getMessage(5);
  }

  public int getLegCount() {
    return steps.length;
  }

  public ProtoWrapper getLeg(int index) {
    return steps[index];
  }

  public boolean isLegTransit(int index) {
    return steps[index].getState() == TRANSIT_STATE;
  }

  public int getInstructionCount() {
    return instructions.length;
  }

  public RouteItem getInstruction(int index) {
    return instructions[index];
  }

  /** Index of the polyline point where the instruction starts. */
  public int getLegIndex(int index) {
    return instructions[index].getOwner().getIndex();
  }

  /** Number of steps the instruction stands for: more than one for a collapsed group. */
  public int getInstructionLength(int index) {
    return stepCounts[index];
  }

  /** Icon id of the instruction. */
  public long getInstructionTime(int index) {
    return instructions[index].getOwner().getTimestamp();
  }

  /** The leg has detail steps that collapse into groups. */
  public boolean isAlternate() {
    for (int i = 0; i < steps.length; i++) {
      if (steps[i].getMode() == DETAIL_MODE) {
        return true;
      }
    }
    return false;
  }

  /** The instructions show at least one collapsed group. */
  public boolean hasGroupedInstruction() {
    for (int i = 0; i < stepCounts.length; i++) {
      if (stepCounts[i] > 1) {
        return true;
      }
    }
    return false;
  }

  public void collapseGroups() {
    collapsed = true;
    buildInstructions();
  }

  public void expandGroups() {
    collapsed = false;
    buildInstructions();
  }

  /** A step is locked. */
  public boolean hasSpecialLeg() {
    for (int i = 0; i < steps.length; i++) {
      if (steps[i].isLocked()) {
        return true;
      }
    }
    return false;
  }

  /** A step carries a note. */
  public boolean hasRestrictedLeg() {
    for (int i = 0; i < steps.length; i++) {
      if (steps[i].hasNote()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Takes the times of a newer copy of this leg: the change of duration goes to timeOffset. An
   * empty route, or a forced update, takes the whole leg.
   */
  public void readFlags(ProtoMessage newer, boolean force) {
    if (newer == null) {
      return;
    }
    if (force || steps.length == 0) {
      setLeg(newer);
      timeOffset = 0;
    } else {
      timeOffset = newer.getInt(2) - leg.getInt(2);
    }
  }

  /** Copies the leg into the given record. */
  public void writeTo(ProtoMessage record) {
    try {
      record.parse(leg.toByteArray());
    } catch (IOException e) {
      // The bytes come from a message that was just encoded.
      throw new RuntimeException(e.toString());
    }
  }
}
