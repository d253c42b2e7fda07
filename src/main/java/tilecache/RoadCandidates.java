package tilecache;

import java.util.ArrayList;

/**
 * The road pieces a fix may lie on, at most limit of them, linked where one piece ends where
 * another starts.
 */
public class RoadCandidates {
  private final ArrayList nodes;

  /**
   * @param pieces the RoadNodes found around the fix, nearest first
   * @param limit the most candidates kept
   * @param expected the number of candidates expected, used to size the list
   */
  public RoadCandidates(ArrayList pieces, int limit, int expected) {
    int count = Math.min(limit, pieces.size());
    nodes = new ArrayList(Math.max(count, Math.min(expected, limit)));
    for (int i = 0; i < count; i++) {
      nodes.add(pieces.get(i));
    }
    for (int i = 0; i < count; i++) {
      RoadNode from = (RoadNode) nodes.get(i);
      for (int j = 0; j < count; j++) {
        RoadNode to = (RoadNode) nodes.get(j);
        // A piece continues another when it starts at its end, and is not the same piece driven
        // back.
        if (i != j && from.getEnd().equals(to.getStart()) && !from.getStart().equals(to.getEnd())) {
          from.getEdges().add(new RoadEdge(to, 1.0, 0.0));
        }
      }
    }
  }

  public int size() {
    return nodes.size();
  }

  public RoadNode get(int index) {
    return (RoadNode) nodes.get(index);
  }

  /** The piece of this set that is the same road piece as the given one, or null. */
  public RoadNode findNode(RoadNode piece) {
    for (int i = 0; i < nodes.size(); i++) {
      RoadNode node = (RoadNode) nodes.get(i);
      if (node.isSamePiece(piece)) {
        return node;
      }
    }
    return null;
  }
}
