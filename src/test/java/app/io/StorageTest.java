/*
 * Checks Storage's two stores: a key-value map whose puts last only after save, and named records
 * written, read and deleted singly or by name prefix, with -1 reported when a write fails.
 */
package app.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void preferencesLastOnlyOnceSaved() {
    Storage storage = new Storage(context);
    storage.put("home", new byte[] {1, 2, 3});
    storage.put("work", new byte[] {4});
    // A second Storage on the same context does not see puts that were never saved.
    assertNull(new Storage(context).get("home"));
    storage.save();
    assertArrayEquals(new byte[] {1, 2, 3}, new Storage(context).get("home"));
    // Putting null removes the key once saved, leaving the others.
    storage.put("home", null);
    storage.save();
    Storage again = new Storage(context);
    assertNull(again.get("home"));
    assertArrayEquals(new byte[] {4}, again.get("work"));
  }

  @Test
  public void recordsByNameAndByPrefix() {
    Storage storage = new Storage(context);
    // write returns the number of bytes written.
    assertEquals(2, storage.write(new byte[] {7, 8}, "tiles/1/2"));
    storage.write(new byte[] {9}, "tiles/3");
    storage.write(new byte[] {5}, "tile");
    storage.write(new byte[] {6}, ".hidden");
    assertArrayEquals(new byte[] {7, 8}, storage.read("tiles/1/2"));
    // Only names starting with tiles/ go: tile is shorter than the prefix and .hidden differs.
    storage.deletePrefix("tiles/");
    assertNull(storage.read("tiles/1/2"));
    assertNull(storage.read("tiles/3"));
    assertArrayEquals(new byte[] {5}, storage.read("tile"));
    assertArrayEquals(new byte[] {6}, storage.read(".hidden"));
    // Writing null deletes the record.
    storage.write(null, "tile");
    assertNull(storage.read("tile"));
  }

  @Test
  public void failedWriteReportsMinusOne() throws Exception {
    // An empty file named records sits in the files directory before Storage is built; with it
    // there, writes fail.
    new FileOutputStream(new File(context.getFilesDir(), "records")).close();
    Storage storage = new Storage(context);
    assertEquals(-1, storage.write(new byte[] {1}, "route"));
    assertNull(storage.read("route"));
  }
}
