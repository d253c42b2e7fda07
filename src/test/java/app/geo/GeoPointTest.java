/*
 * Checks GeoPoint distances in meters and its pixel conversions, including wrap past the 180th
 * meridian.
 */
package app.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoPointTest {

  @Test
  public void greatCircleDistanceOfKnownPoints() {
    GeoPoint origin = new GeoPoint(0, 0);
    // One degree of latitude gives 111195 m, as a 6371 km radius does: 6371000 × π / 180 ≈ 111195.
    assertEquals(111195, origin.distanceTo(new GeoPoint(1000000, 0)));
    // Paris to London
    assertEquals(343500, new GeoPoint(48856600, 2352200)
        .distanceTo(new GeoPoint(51507400, -127800)), 1000);
  }

  @Test
  public void pixelPositionsRoundTripAndWrapAroundTheWorld() {
    ZoomLevel zoom = ZoomLevel.of(1);
    GeoPoint center = new GeoPoint(0, 0);
    // The origin sits at pixel 256 at zoom 1, so the world there is 512 pixels wide.
    assertEquals(256, center.pixelX(zoom));
    assertEquals(256, center.pixelY(zoom));
    ZoomLevel z15 = ZoomLevel.of(15);
    GeoPoint munich = new GeoPoint(48137200, 11575500);
    GeoPoint back = GeoPoint.fromRaw(munich.pixelX(z15), munich.pixelY(z15), 15);
    assertEquals(munich.getLatitude(), back.getLatitude(), 30);
    assertEquals(munich.getLongitude(), back.getLongitude(), 30);
    // 16 pixels east of 179.99 degrees at zoom 10 is past the date line
    GeoPoint east = new GeoPoint(0, 179990000).offset(16, 0, ZoomLevel.of(10));
    // At zoom 10 the world is 512 × 2^9 = 262144 pixels, so 16 pixels are about 0.022 degrees, and
    // 179.99 + 0.022 wraps to about −179.988.
    assertEquals(-179989000, east.getLongitude(), 10000);
  }
}
