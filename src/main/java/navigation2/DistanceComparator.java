/*
 * Orders TripLocation objects by ascending distance, as Trip.findPointsNear uses when sorting, and
 * returns 0 for equal distances.
 */
package navigation2;

import java.util.Comparator;

final class DistanceComparator implements Comparator {
  public int compareByDistance(TripLocation b1, TripLocation b2) {
    return b1.distance < b2.distance ? -1 : (b1.distance > b2.distance ? 1 : 0);
  }

  @Override
  public int compare(final Object obj1, final Object obj2) {
    return compareByDistance((TripLocation) obj1, (TripLocation) obj2);
  }
}
