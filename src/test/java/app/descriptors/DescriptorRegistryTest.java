/*
 * Round-trips messages built on DescriptorRegistry descriptors through bytes, checking that set
 * values come back, that unset fields read descriptor defaults through TimingConfig, and the exact
 * encoding of a group field.
 */
package app.descriptors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dataservice.TimingConfig;
import app.tags.ProtoMessage;

import java.io.IOException;

import org.junit.Test;

public class DescriptorRegistryTest {

  @Test
  public void configReplyGivesSetValuesAndDescriptorDefaults() throws IOException {
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.configGroupDescriptor);
    ProtoMessage config = reply.addMessage(1);
    config.setInt(1, 1);
    // The value needs more than 32 bits, so it shows the long field keeps them all.
    config.setLong(2, 0x123456789AL);
    ProtoMessage params = config.getOrCreateMessage(3);
    params.setInt(1, 55);
    params.setLong(2, 3000000000L); // fixed32 above 2^31
    params.setBool(25, false);

    ProtoMessage read = new ProtoMessage(DescriptorRegistry.configGroupDescriptor);
    read.parse(reply.toByteArray());
    ProtoMessage entry = read.getMessageAt(1, 0);
    assertEquals(0x123456789AL, entry.getLong(2));
    TimingConfig timing = new TimingConfig(entry.getMessage(3));
    // TimingConfig scales the raw values: 55 reads as 0.55 and 3000000000 as 3000.0, positive, so
    // the fixed32 is taken unsigned.
    assertEquals(0.55, timing.getOnRouteThreshold(), 1e-9);
    assertEquals(3000.0, timing.getConfidenceThreshold(), 1e-9);
    assertEquals(false, timing.isEnabled());
    // unset fields: the descriptor's defaults
    assertEquals(128, timing.getSearchRadius());
    assertEquals(1.0, timing.getAccuracyScale(), 1e-6);
    // An empty params message reads as enabled, which is why the false set above has to survive
    // the round trip.
    assertEquals(true, new TimingConfig(
        new ProtoMessage(DescriptorRegistry.configParamsDescriptor)).isEnabled());
  }

  @Test
  public void groupFieldsEncodeInsideStartAndEndKeys() throws IOException {
    ProtoMessage shape = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
    shape.setInt(1, 2);
    ProtoMessage line = shape.getOrCreateMessage(3);
    line.setInt(4, 7);
    line.setBytes(6, new byte[] {9});
    byte[] bytes = shape.toByteArray();
    // The bytes are compared whole, so any change to how field 3 frames its inner fields fails
    // here.
    assertArrayEquals(new byte[] {0x08, 2, 0x1B, 0x20, 7, 0x32, 1, 9, 0x1C}, bytes);
    ProtoMessage read = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
    read.parse(bytes);
    assertEquals(7, read.getMessage(3).getInt(4));
    assertTrue(read.getMessage(3).has(6));
    // Field 4 belongs to the inner message only; the outer one must not pick it up while reading
    // the group.
    assertEquals(0, read.getCount(4));
  }
}
