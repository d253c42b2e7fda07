package tilecache;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.TileKey;
import navigation2.RouteStep;
import navigation2.Trip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * The map tiles along a route, in route order, for prefetching. Each key is handed out once per
 * trip; the walk along the shape restarts with each new trip and skips ahead as the route
 * advances.
 */
public class TileQueue {
  /** Zoom of the prefetched map tiles. */
  private static final int PREFETCH_ZOOM = 14;

  private CoordList shape;
  /** Index of the next shape point whose segment is turned into tiles. */
  private int nextPoint;
  private final LinkedList pending = new LinkedList();
  private final HashSet handedOut = new HashSet();

  /**
   * Starts over with the given trip, from its first shape point.
   */
  public synchronized void addTrip(Trip trip) {
    shape = trip == null ? null : trip.getShape();
    nextPoint = 0;
    pending.clear();
    handedOut.clear();
  }

  /**
   * The route has reached segment position (the current step is given for reference): tiles of
   * the segments already passed are no longer wanted.
   */
  public synchronized void addStep(RouteStep step, int position) {
    if (position > nextPoint) {
      nextPoint = position;
      handedOut.removeAll(pending);
      pending.clear();
    }
  }

  /**
   * Returns the next tile along the route, or null when the whole route has been handed out.
   */
  public synchronized TileKey next() {
    while (pending.isEmpty()) {
      if (shape == null || nextPoint + 1 >= shape.size()) {
        return null;
      }
      BoundingRect segment =
          BoundingRect.fromCorners(shape.get(nextPoint), shape.get(nextPoint + 1));
      nextPoint++;
      ArrayList keys = TileKey.coveringTiles(segment, PREFETCH_ZOOM);
      for (int i = 0; i < keys.size(); i++) {
        if (handedOut.add(keys.get(i))) {
          pending.add(keys.get(i));
        }
      }
    }
    return (TileKey) pending.removeFirst();
  }
}
