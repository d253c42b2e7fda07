package tilecache;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.FeatureIterator;
import app.geo.proj.MarkerTile;
import app.geo.proj.Record;
import app.geo.proj.RoadSegment;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Finds the road pieces of the map tiles inside an area, loading the tiles it lacks from a tile
 * store and waiting a bounded time for them.
 */
public class TileSearcher {
  /** Zoom of the map tiles the roads are read from. */
  private static final int ROAD_ZOOM = 14;

  private final TileStore store;

  /**
   * @param store the map tile store; with none, every search finds nothing
   */
  public TileSearcher(TileStore store) {
    this.store = store;
  }

  /**
   * Returns the road pieces crossing the area, nearest to its centre first, or null when there is
   * no store or the tiles did not all arrive within timeoutMs.
   */
  public ArrayList search(BoundingRect area, long timeoutMs) throws InterruptedException {
    if (store == null || area == null) {
      return null;
    }
    ArrayList keys = TileKey.coveringTiles(area, ROAD_ZOOM);
    final int[] waitingFor = new int[1];
    TileLoadListener listener = new TileLoadListener() {
      public void onTileLoaded(TileKey tileKey, int status, TileRecord tile) {
        synchronized (TileSearcher.this) {
          if (waitingFor[0] > 0) {
            waitingFor[0]--;
          }
          TileSearcher.this.notifyAll();
        }
      }
    };
    synchronized (this) {
      waitingFor[0] = 0;
      for (int i = 0; i < keys.size(); i++) {
        TileKey key = (TileKey) keys.get(i);
        if (store.getTile(key) == null) {
          waitingFor[0]++;
          store.requestTile(key, listener, true);
        }
      }
      long deadline = System.currentTimeMillis() + timeoutMs;
      while (waitingFor[0] > 0) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          return null;
        }
        wait(left);
      }
    }
    final Vector2 center = area.center();
    ArrayList pieces = new ArrayList();
    for (int i = 0; i < keys.size(); i++) {
      TileRecord tile = store.getTile((TileKey) keys.get(i));
      if (!(tile instanceof MarkerTile)) {
        continue;
      }
      FeatureIterator features = ((MarkerTile) tile).features();
      while (features.hasNext()) {
        Record record = features.next();
        if (record instanceof RoadSegment) {
          RoadSegment road = (RoadSegment) record;
          CoordList path = road.getPath();
          for (int p = 0; p + 1 < path.size(); p++) {
            if (area.intersects(BoundingRect.fromCorners(path.get(p), path.get(p + 1)))) {
              pieces.add(new RoadNode(road, p));
            }
          }
        }
      }
    }
    Collections.sort(pieces, new Comparator() {
      public int compare(Object a, Object b) {
        float da = distance((RoadNode) a, center);
        float db = distance((RoadNode) b, center);
        return da < db ? -1 : da > db ? 1 : 0;
      }
    });
    return pieces;
  }

  private static float distance(RoadNode node, Vector2 point) {
    return Vector2.distanceToSegment(node.getStart(), node.getEnd(), point, new Vector2());
  }
}
