/*
 * Checks that CellCache keeps tower records across a save and a reload, that a full cache makes
 * room by dropping the least recently used tower, and that stored data the loader can't use yields
 * an empty cache.
 */
package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.res.AndroidContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellCacheTest {

  @After
  public void uninstall() {
    AppContext.setInstance(null);
  }

  @Test
  public void towerFixesOutliveTheProcessAndTheOldestMakeRoom() {
    AppContext.setInstance(new AndroidContext(RuntimeEnvironment.getApplication()));
    CellCache cache = CellCache.load();
    for (int cid = 0; cid < 100; cid++) {
      // Fills the cache with 100 towers, cells 0 to 99, all with the same time value.
      cache.put(new CellRecord(310, cid, 30, new GeoPoint(37500000, cid), 1000L));
    }
    // This lookup marks cell 0 as used, so the 101st tower on the next line evicts cell 1 rather
    // than cell 0.
    cache.find(310, 0);
    cache.put(new CellRecord(310, 100, 30, new GeoPoint(37500000, 100), 1000L));
    // Putting an existing cell again replaces its record, as the signal of 45 read back after the
    // reload shows.
    cache.put(new CellRecord(310, 7, 45, new GeoPoint(1, 2), 2000L));
    cache.save();

    CellCache reloaded = CellCache.load();
    assertEquals(new GeoPoint(37500000, 0), reloaded.find(310, 0).getLocation());
    assertNull(reloaded.find(310, 1));
    assertEquals(45, reloaded.find(310, 7).getSignal());
    assertEquals(new GeoPoint(37500000, 100), reloaded.find(310, 100).getLocation());

    // Overwrites the stored record with four bytes that load can't use, so cell 0 is no longer
    // found.
    AppContext.getInstance().getStorage().write(new byte[] {0, 2, 0, 1}, "CellTowerDB");
    assertNull(CellCache.load().find(310, 0));
  }
}
