/*
 * Checks that DirectionsRoute.parseDirections skips a trip that has no polyline and still builds a
 * route from the other trip. The route reply is built field by field and wrapped the way a saved
 * reply is stored.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import app.core.AppContext;
import app.dataservice.GeoProtoUtil;
import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.res.AndroidContext;
import app.tags.ProtoMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteDirectionsTest {

  @After
  public void uninstall() {
    AppContext.setInstance(null);
  }

  @Test
  public void aTripWithoutAPolylineIsSkippedAndTheOtherTripShows() {
    AppContext.setInstance(new AndroidContext(RuntimeEnvironment.getApplication()));
    GeoPoint eiffel = new GeoPoint(48858370, 2294481);
    GeoPoint louvre = new GeoPoint(48860611, 2337644);
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.routeResponseDescriptor);
    reply.setInt(1, 0);
    reply.addInt(2, 0);
    GeoPoint[] ends = {eiffel, louvre};
    // Each end gets one feedback entry (field 5) holding a waypoint with its name and coordinates.
    for (int i = 0; i < ends.length; i++) {
      ProtoMessage feedback = reply.addMessage(5);
      ProtoMessage waypoint = feedback.addMessage(7);
      waypoint.setString(1, i == 0 ? "Eiffel Tower" : "Louvre Museum");
      waypoint.setMessage(2, GeoProtoUtil.toGeoProto(ends[i]));
      feedback.setInt(6, 0);
    }
    // The first trip carries only a value of 100 in field 3 and no step points, so the parser has
    // to drop it.
    reply.addMessage(8).addMessage(9).setInt(3, 100);
    ProtoMessage trip = reply.addMessage(8).addMessage(9);
    // The second trip has one step whose point is the Eiffel Tower, which becomes the route's
    // point.
    trip.addMessage(7).setMessage(8, GeoProtoUtil.toGeoProto(eiffel));
    trip.setInt(3, 3200);
    ProtoMessage saved = new ProtoMessage(null);
    // parseDirections reads the route reply from field 2 of this outer message, not from the reply
    // itself.
    saved.setMessage(2, reply);
    RouteDirections route = DirectionsRoute.parseDirections(saved, null);
    // Only the second trip survives, so a single leg is expected.
    assertEquals(1, route.getLegCount());
    assertEquals(eiffel, route.getPoint());
  }
}
