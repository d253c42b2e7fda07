/*
 * Checks that a TileCache returns nothing for a key it does not hold yet, notifies its listener
 * when that tile is ready, and afterwards returns the tile as an ElementGroup. VectorMapState must
 * be initialised before the cache is built. It is destroyed after each test so the next test
 * starts from nothing.
 */
package com.google.android.maps.driveabout.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.geo.proj.TileKey;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.android.maps.ServerTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileCacheTest extends ServerTestBase {

  @After
  public void stop() {
    VectorMapState.destroy();
  }

  @Test
  public void mapTileIsLoadedFromTheServerAndCached() throws Exception {
    VectorMapState.init(RuntimeEnvironment.getApplication());
    TileCache cache = new TileCache("map");
    // The one-element array and the latch let the listener hand back its key and wake the test.
    // await gives up after ten seconds, and the assertion then fails.
    final TileKey[] ready = new TileKey[1];
    final CountDownLatch done = new CountDownLatch(1);
    cache.addListener(new TileListener() {
      public void onTileReady(TileKey key, Overlay tile) {
        ready[0] = key;
        done.countDown();
      }
    });
    TileKey key = new TileKey(12, 655, 1583);
    // Asking for the tile while the cache lacks it returns null, and this request is what leads to
    // the listener call awaited below.
    assertNull(cache.getTile(key));
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(key, ready[0]);
    assertTrue(cache.getTile(key) instanceof ElementGroup);
  }
}
