/*
 * Checks ProtoMessage encoding and parsing. reparse round-trips a message through its bytes into a
 * message with no descriptor, as data read from the wire would be. The tests read a location fix
 * and a parameter table from reparsed messages, and they feed bytes that parsing must refuse.
 */
package app.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.model.ParamTable;
import app.settings.LocationFix;

import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

public class ProtoMessageTest {

  private static ProtoMessage reparse(ProtoMessage message) throws IOException {
    ProtoMessage read = new ProtoMessage(null);
    read.parse(message.toByteArray());
    return read;
  }

  @Test
  public void locationReplyReadsIntoFix() throws IOException {
    ProtoMessage reply = new ProtoMessage(null);
    reply.setInt(1, 0);
    ProtoMessage location = reply.getOrCreateMessage(2);
    ProtoMessage latLng = location.getOrCreateMessage(1);
    // Coordinates are sent at ten times the precision LocationFix keeps, so -338688200 reads back
    // as latitude -33868820.
    latLng.setInt(1, -338688200);
    latLng.setInt(2, 1512092900);
    location.setInt(3, 25);
    LocationFix fix = LocationFix.parse(reparse(reply));
    assertTrue(fix.isValid());
    assertEquals(-33868820, fix.getLocation().getLatitude());
    assertEquals(151209290, fix.getLocation().getLongitude());
    assertEquals(25, fix.getAccuracy());
    // A status other than 0 in field 1 makes the parsed fix invalid.
    reply.setInt(1, 3);
    assertFalse(LocationFix.parse(reparse(reply)).isValid());
  }

  @Test
  public void repeatedRawStringsKeepOrderAndText() throws IOException {
    Hashtable map = new Hashtable();
    map.put("city", "Zürich");
    map.put("lang", "de");
    // The key list repeats "lang", and its order and length must survive the round trip together
    // with non-ASCII text.
    ParamTable table = new ParamTable("b", "a", map, new String[] {"lang", "city", "lang"});
    ParamTable read = ParamTable.parse(reparse(table.toMessage()));
    assertEquals("b", read.getValueB());
    assertEquals("a", read.getValueA());
    assertEquals(3, read.getKeys().length);
    assertEquals("city", read.getKeys()[1]);
    assertEquals("Zürich", read.getMap().get("city"));
  }

  /**
   * Passes only if parse throws IOException on the given bytes.
   */
  private static void assertRefused(byte[] data) {
    try {
      new ProtoMessage(null).parse(data);
      fail("parsed " + data.length + " bytes");
    } catch (IOException expected) {
    }
  }

  @Test
  public void malformedOrTruncatedMessageIsRefused() throws IOException {
    ProtoMessage message = new ProtoMessage(null);
    message.setString(1, "hello");
    byte[] whole = message.toByteArray();
    // Drops the last byte, so the string's length prefix promises more data than there is.
    byte[] cut = new byte[whole.length - 1];
    System.arraycopy(whole, 0, cut, 0, cut.length);
    assertRefused(cut);
    assertRefused(new byte[] {0x0E, 1}); // wire type 6
    assertRefused(new byte[] {0x0B, 0x08, 1}); // group 1 never closed
    assertRefused(new byte[] {0x08, 1, 0x0C}); // end of group 1 outside a group
    assertRefused(new byte[] {0x0A, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0F});
    assertRefused(new byte[] {0x08, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 1});
    ProtoMessage raw = new ProtoMessage(null);
    // Parsing accepts a length-delimited field without checking its contents; the error appears
    // only when the field is read as a message, as IllegalArgumentException.
    raw.parse(new byte[] {0x0A, 1, 0x0F}); // field 1 holds one byte, not a message
    try {
      raw.getMessage(1);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
