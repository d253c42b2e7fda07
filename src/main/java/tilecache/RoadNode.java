package tilecache;

import app.geo.proj.RoadSegment;
import app.geo.proj.Vector2;

import java.util.ArrayList;

/**
 * One straight piece of a road from the map tiles, between two consecutive points of a road
 * segment's path. The road matcher keeps one candidate per piece and walks the links to the
 * pieces that continue it.
 */
public class RoadNode {
  private final Vector2 start;
  private final Vector2 end;
  private final RoadSegment segment;
  private final float heading;
  private final ArrayList edges = new ArrayList();
  private Object candidate;

  RoadNode(RoadSegment segment, int index) {
    this.segment = segment;
    this.start = segment.getPath().get(index);
    this.end = segment.getPath().get(index + 1);
    this.heading = segment.getPath().bearing(index);
  }

  public Vector2 getStart() {
    return start;
  }

  public Vector2 getEnd() {
    return end;
  }

  public RoadSegment getSegment() {
    return segment;
  }

  /** Compass heading of the piece, in degrees. */
  public float getHeading() {
    return heading;
  }

  /** The links (RoadEdge) to the pieces that continue this one. */
  public ArrayList getEdges() {
    return edges;
  }

  public Object getCandidate() {
    return candidate;
  }

  public void setCandidate(Object candidate) {
    this.candidate = candidate;
  }

  /** Same piece of road: same end points in the same direction. */
  boolean isSamePiece(RoadNode other) {
    return start.equals(other.start) && end.equals(other.end);
  }
}
