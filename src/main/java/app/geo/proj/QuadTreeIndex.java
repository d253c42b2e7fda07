/*
 * Indexes a coordinate list with a binary tree of MutableBox bounds stored heap-style in an array,
 * with leaves on the last level. query() descends from the root, skipping absent nodes and nodes
 * that do not overlap the bounds. It returns one TriangleSlice for each overlapping leaf. Boxes
 * are computed once in the constructor.
 */
package app.geo.proj;

import java.util.ArrayList;
import java.util.List;

public class QuadTreeIndex {
  private CoordList source;
  private MutableBox[] nodes;
  private int depth;

  public QuadTreeIndex(CoordList source) {

    this.source = source;
    int N = source.size();
    // Shift binds looser than +, so this is ceil(N/8): N=20 gives 3 leaves, and N=0 gives 0
    // leaves, an empty array and empty query results.
    int fullTriangles = N + 8 - 1 >> 3;
    depth = 1;
    // Depth grows until the last level has room for every leaf; 3 leaves give depth 3, with the
    // leaves at indices 3 to 5 of a 6-slot array.
    for (int n = 1; n < fullTriangles; n *= 2) {
      depth++;
    }
    nodes = new MutableBox[fullTriangles + levelOffset(depth - 1)];
    Vector2 point = new Vector2();

    // Each leaf bounds a run of 8 points plus the first point of the next run.
    int index = levelOffset(depth - 1) - 1;
    for (int i = 0; i < N; i++) {
      source.getPoint(i, point);
      // A point at a multiple of 8 joins the previous leaf before its own leaf starts, giving each
      // leaf a shared ninth point.
      if (i > 0) {
        nodes[index].includePoint(point);
      }
      if ((i & 7) == 0) {
        index++;
        nodes[index] = new MutableBox(point);
      }
    }

    // Inner nodes merge the boxes of their two children, bottom up.
    for (int d = depth - 2; d >= 0; d--) {
      int lo = levelOffset(d);
      int hi = levelOffset(d + 1);
      for (int i = lo; i < hi && hasNode(leftChild(i)); i++) {
        nodes[i] = new MutableBox(nodes[leftChild(i)]);
        if (!hasNode(rightChild(i))) {
          break;
        }
        nodes[i].includeBox(nodes[rightChild(i)]);
      }
    }
  }

  private static int levelOffset(int level) {
    return (1 << level) - 1;
  }

  private void collect(BoundingRect bounds, int current, ArrayList result) {
    if (!hasNode(current) || !nodes[current].isWithin(bounds)) return;

    if (isLeaf(current)) {
      int start = leafStartIndex(current);
      // The slice ends at start + 9, cut to the list size; with N=20, leaf 2 starts at 16 and ends
      // at 20.
      int end = start + 8 + 1;
      if (end > source.size()) end = source.size();
      result.add(new TriangleSlice(source, start, end));
    } else {
      collect(bounds, leftChild(current), result);
      collect(bounds, rightChild(current), result);
    }
  }

  private static int leftChild(int current) {
    return (current << 1) + 1;
  }

  private static int rightChild(int current) {
    return (current << 1) + 2;
  }

  private boolean hasNode(int index) {
    return (index < nodes.length && nodes[index] != null);
  }

  private boolean isLeaf(int index) {
    return index >= levelOffset(depth - 1);
  }

  private int leafStartIndex(int current) {
    return (current - levelOffset(depth - 1)) << 3;
  }

  public List query(BoundingRect bounds) {
    ArrayList result = new ArrayList<>();
    collect(bounds, 0, result);
    return result;
  }
}
