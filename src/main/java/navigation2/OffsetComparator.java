/*
 * Orders IntPair offset-table entries by ascending first field, the shape point index, so
 * Trip.interpolateOffset can binary-search the table by point index.
 */
package navigation2;

import java.util.Comparator;

final class OffsetComparator implements Comparator {
  final Trip trip;
  OffsetComparator(Trip trip) {
    this.trip = trip;
  }

  public int compareByOffset(IntPair one, IntPair other) {
    return one.first - other.first;
  }

  @Override
  public int compare(final Object obj1, final Object obj2) {
    return compareByOffset((IntPair) obj1, (IntPair) obj2);
  }
}
