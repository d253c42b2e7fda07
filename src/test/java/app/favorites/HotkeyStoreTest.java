/*
 * Seeds the storage records HotkeyStore loads from, an index naming slots plus one record per
 * slot, then checks that a slot whose record is missing is skipped while the others load in order.
 */
package app.favorites;

import static org.junit.Assert.assertEquals;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.io.Storage;
import app.model.Route;
import app.res.AndroidContext;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotkeyStoreTest {

  /**
   * AppContext holds a global instance; clearing it after each test keeps one test's context out
   * of the next.
   */
  @After
  public void uninstall() {
    AppContext.setInstance(null);
  }

  /** Stores a starred place in its slot's record, as version 1029 reads it. */
  private static void writeSlot(Storage storage, int slot, String name) throws Exception {
    // Each slot record is a byte 3, the label in modified UTF-8 and a size-prefixed Route proto,
    // stored under HOTKEYS plus the slot number.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(3);
    out.writeUTF(name);
    new Route(new GeoPoint(48858370, 2294481), name, (byte) 6).getProto().writeWithSizeTo(out);
    storage.write(bytes.toByteArray(), "HOTKEYS" + slot);
  }

  @Test
  public void starsAfterAMissingSlotStayStarred() throws Exception {
    AppContext.setInstance(new AndroidContext(RuntimeEnvironment.getApplication()));
    Storage storage = AppContext.getInstance().getStorage();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The index record is a version short, 1029, then the slot numbers joined by a vertical bar.
    out.writeShort(1029);
    out.writeUTF("0|1|2");
    storage.write(bytes.toByteArray(), "HOTKEYS");
    // the record of slot 0 is missing
    writeSlot(storage, 1, "Louvre Museum");
    writeSlot(storage, 2, "Notre-Dame");

    HotkeyStore store = new HotkeyStore(null);
    // Slots 1 and 2 come back as entries 0 and 1, so entry indexes are not slot numbers.
    assertEquals(2, store.count());
    assertEquals("Louvre Museum", store.getEntry(0).getLabel());
    assertEquals("Notre-Dame", store.getEntry(1).getLabel());
  }
}
