/*
 * Robolectric test of the order in which TileQueue hands out tiles along a route. trip() builds
 * the trip message by hand: one leg whose start point sits in message 8's field 14 and whose
 * packed deltas are field 9, and Trip turns these into its shape. After addStep moves the route to
 * step 2, the queue must still give the zoom-14 tiles of shape points 2 and 3, in that order.
 */
package tilecache;

import static org.junit.Assert.assertEquals;

import app.geo.GeoPoint;
import app.geo.proj.CoordList;
import app.geo.proj.TileKey;
import app.tags.ProtoMessage;
import navigation2.StopInfo;
import navigation2.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileQueueTest {

  /** A route east along one latitude, its points about 1, 0.2 and 1 tile apart. */
  private static Trip trip() {
    // The leg's start point, as fields 1 and 2 of this message.
    ProtoMessage loc = new ProtoMessage(null);
    loc.setInt(1, 48858400);
    loc.setInt(2, 2294500);
    ProtoMessage leg = new ProtoMessage(null);
    leg.setMessage(8, new ProtoMessage(null));
    leg.getMessage(8).setMessage(14, loc);
    // 22000, 5000 and 22000 microdegrees east: 0x55F0, 0x1388, 0x55F0.
    leg.setBytes(9, new byte[] {0, 0, 0x55, (byte) 0xF0, 0, 0, 0x13, (byte) 0x88,
        0, 0, 0x55, (byte) 0xF0});
    ProtoMessage segment = new ProtoMessage(null);
    segment.addMessage(7, leg);
    ProtoMessage trip = new ProtoMessage(null);
    trip.setInt(21, 1);
    trip.addMessage(9, segment);
    return new Trip(trip, new StopInfo[] {new StopInfo((GeoPoint) null)}, 0, 0, 0, false, null, 0);
  }

  @Test
  public void aTileThatTheRouteStillCrossesIsPrefetchedAfterTheRouteAdvances() {
    Trip trip = trip();
    CoordList shape = trip.getShape();
    TileQueue queue = new TileQueue();
    queue.addTrip(trip);
    // The first tile handed out is the one under the route's first shape point.
    assertEquals(TileKey.atZoom(14, shape.get(0).getX(), shape.get(0).getY()), queue.next());
    // The route reaches its third point while the second point's tile still waits.
    queue.addStep(null, 2);
    assertEquals(TileKey.atZoom(14, shape.get(2).getX(), shape.get(2).getY()), queue.next());
    assertEquals(TileKey.atZoom(14, shape.get(3).getX(), shape.get(3).getY()), queue.next());
  }
}
