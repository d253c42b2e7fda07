package tilecache;

/**
 * A link from one road piece to a piece that continues it.
 */
public class RoadEdge {
  private final RoadNode target;
  private final double length;
  private final double offset;

  /**
   * @param target the piece reached
   * @param length where the link leaves its piece, as a fraction of that piece's length
   * @param offset where the link enters the target, as a fraction of the target's length
   */
  RoadEdge(RoadNode target, double length, double offset) {
    this.target = target;
    this.length = length;
    this.offset = offset;
  }

  public RoadNode getTarget() {
    return target;
  }

  public double getLength() {
    return length;
  }

  public double getOffset() {
    return offset;
  }
}
