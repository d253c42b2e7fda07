/*
 * Tests GeoProtoUtil's conversions between geo types and ProtoMessage, mostly through an
 * encode-and-parse round trip, so the shape descriptor and the wire format are exercised as well.
 */
package app.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.geo.proj.BoundingRect;
import app.geo.proj.Vector2;
import app.tags.ProtoMessage;

import java.io.IOException;

import org.junit.Test;

public class GeoProtoUtilTest {

  /**
   * Returns a fresh message read back from the bytes with the shape descriptor, as a receiver
   * would see it.
   */
  private static ProtoMessage overWire(ProtoMessage shape) throws IOException {
    ProtoMessage read = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
    read.parse(shape.toByteArray());
    return read;
  }

  @Test
  public void pointSurvivesTheWireAsGeoFeature() throws IOException {
    GeoPoint sydney = new GeoPoint(-33868820, 151209290);
    assertEquals(sydney, GeoProtoUtil.fromGeoProto(overWire(GeoProtoUtil.toGeoProto(sydney))));
  }

  @Test
  public void featureTypesPickTheirField() throws IOException {
    ProtoMessage shape = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
    shape.setInt(1, 4);
    ProtoMessage tile = shape.getOrCreateMessage(13);
    tile.setInt(1, 32);
    tile.setInt(2, 64);
    tile.setInt(3, 0);
    assertEquals(new GeoPoint(0, -90000000), GeoProtoUtil.fromGeoProto(overWire(shape)));
    // With field 1 set to 1 and no field 2 the result is null; once field 2 holds a point proto,
    // that point comes back.
    shape.setInt(1, 1);
    assertNull(GeoProtoUtil.fromGeoProto(overWire(shape)));
    shape.setMessage(2, GeoProtoUtil.toPointProto(new GeoPoint(1, 2)));
    assertEquals(new GeoPoint(1, 2), GeoProtoUtil.fromGeoProto(overWire(shape)));
    shape.setInt(1, 3);
    assertNull(GeoProtoUtil.fromGeoProto(shape));
  }

  @Test
  public void viewportSpanShrinksWidthByLatitude() {
    Vector2 center = Vector2.fromLatLng(60, 10);
    BoundingRect rect = new BoundingRect(new Vector2(center.x - (1 << 19), center.y - (1 << 19)),
        new Vector2(center.x + (1 << 19), center.y + (1 << 19)));
    ProtoMessage span = GeoProtoUtil.toLocationProto(rect);
    assertEquals(60000000, span.getMessage(1).getInt(1), 2);
    assertEquals(10000000, span.getMessage(1).getInt(2), 2);
    // The rect is 2^20 units wide and 2^28 units are 90 degrees, so field 3 is 2^20 × 90 / 2^28 =
    // 0.3515625 degrees, 351562 microdegrees; field 2 is about half, since at 60 degrees a unit
    // spans half as much latitude.
    assertEquals(175781, span.getInt(2), 1);
    assertEquals(351562, span.getInt(3));
  }
}
