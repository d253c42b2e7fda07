/*
 * Checks NavigationIntentUri in both directions. A URI built from stops parses back to the same
 * points and destination fields, and hand-written URIs of several shapes either parse with their
 * destination or are refused. Each case calls parse first and reads the getters only after it.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.geo.GeoPoint;
import navigation2.StopInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationIntentUriTest {

  @Test
  public void tripWithWaypointSurvivesTheIntent() {
    // The waypoint has only a point, while the destination also carries an address, a title and a
    // token; the round trip must keep all of them.
    StopInfo via = new StopInfo(new GeoPoint(37125000, -122250000));
    StopInfo home = new StopInfo("1 Main St", new GeoPoint(37500000, -122500000), "Home", "t1");
    String uri = NavigationIntentUri.buildUri(new StopInfo[] {via, home}, 2).toString();

    NavigationIntentUri parsed = new NavigationIntentUri(uri);
    assertTrue(parsed.parse());
    StopInfo[] stops = parsed.getWaypoints();
    assertEquals(2, stops.length);
    assertEquals(new GeoPoint(37125000, -122250000), stops[0].getPoint());
    StopInfo destination = parsed.getDestination();
    assertEquals(new GeoPoint(37500000, -122500000), destination.getPoint());
    assertEquals("1 Main St", destination.getAddress());
    assertEquals("Home", destination.getTitle());
    assertEquals("t1", destination.getToken());
  }

  @Test
  public void readsShortFormsAndRefusesWhatNamesNoPlace() {
    NavigationIntentUri plain = new NavigationIntentUri("google.navigation:q=Union+Square");
    assertTrue(plain.parse());
    assertEquals("Union Square", plain.getDestination().getAddress());

    NavigationIntentUri web =
        new NavigationIntentUri("http://maps.example.com/maps?nav=1&daddr=Pier+39");
    assertTrue(web.parse());
    assertTrue(web.isHttpLink());
    assertEquals("Pier 39", web.getDestination().getAddress());
    // The same web link without nav=1 is refused.
    assertFalse(new NavigationIntentUri("http://maps.example.com/maps?daddr=Pier").parse());

    NavigationIntentUri resume = new NavigationIntentUri("google.navigation:resume=true");
    assertTrue(resume.parse());
    assertTrue(resume.isResume());
    assertNull(resume.getDestination());

    // A bare latitude is refused even with q present, as are a title alone and a plain geo URI.
    assertFalse(new NavigationIntentUri("google.navigation:ll=37.5&q=Somewhere").parse());
    assertFalse(new NavigationIntentUri("google.navigation:title=Home").parse());
    assertFalse(new NavigationIntentUri("geo:37.5,-122.5").parse());
  }

  @Test
  public void readsTheQueryOnlyForm() {
    // The query may also follow a "?" after the scheme.
    NavigationIntentUri query = new NavigationIntentUri("google.navigation:?q=Union+Square");
    assertTrue(query.parse());
    assertEquals("Union Square", query.getDestination().getAddress());
  }
}
