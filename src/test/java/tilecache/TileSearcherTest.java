/*
 * Checks that a tile-loaded callback from an earlier search does not end a later search's wait.
 * The anonymous TileStore holds no tiles. It records each listener it is given, and from the
 * second request on it first reports a tile loaded to the first recorded listener.
 */
package tilecache;

import static org.junit.Assert.assertNull;

import app.geo.proj.BoundingRect;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.Vector2;

import java.util.Vector;

import org.junit.Test;

public class TileSearcherTest {

  private static BoundingRect around(int latE6, int lngE6) {
    // A box 100 units wide on each axis, with the given point as its lower corner.
    return BoundingRect.fromCorners(Vector2.of(latE6, lngE6), Vector2.of(latE6 + 100, lngE6 + 100));
  }

  @Test
  public void aTileOfAnEarlierSearchDoesNotEndTheWaitOfTheNext() throws Exception {
    final Vector listeners = new Vector();
    TileStore store = new TileStore(null, "map", null, null, 1) {
      protected TileIndex createTileIndex() {
        return null;
      }

      public TileRecord getTile(TileKey key) {
        return null;
      }

      public void requestTile(TileKey key, TileLoadListener listener, boolean immediate) {
        // A tile that the search before asked for arrives just as this one is asked for.
        if (!listeners.isEmpty()) {
          ((TileLoadListener) listeners.elementAt(0)).onTileLoaded(key, 0, null);
        }
        listeners.addElement(listener);
      }
    };
    TileSearcher searcher = new TileSearcher(store);
    // getTile never gives a tile, so each search is expected to find none and return null.
    assertNull(searcher.search(around(48858400, 2294500), 0));
    assertNull(searcher.search(around(40748400, -73985600), 50));
  }
}
