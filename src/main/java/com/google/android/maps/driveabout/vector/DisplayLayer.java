package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A map layer that renders a list of tiles returned by an ItemSource.
 * These tiles are referenced from a tile cache, and drawn in a specific sequence.
 * A configurable number of passes are made.
 *
 */
public class DisplayLayer extends AbstractLayer {

  private final ArrayList items;

  private final int passCount;

  private final ArrayList passSets;

  private final int[] passCounts;

  private final int maxItems;

  private final TileCache cache;

  private final ItemSource source;

  private final int itemsPerTile;

  volatile ReadyListener listener2;

  private boolean releaseOnDestroy;

  private final boolean cullOverlap;

  private final boolean reverseOrder;

  /**
   * Comparator to sort tiles by distance.
   */
  private final TileDistanceComparator comparator = new TileDistanceComparator();

  /**
   * Constructs a layer with the given cache and tile source.
   */
  DisplayLayer(TileCache cache,
               ItemSource source,
               int minItems,
               int maxPasses,
               int passCount,
               int penalty,
               boolean cullOverlap,
               boolean reverseOrder) {
    // minItems becomes the per-draw tile limit. penalty is stored as maxItems and returned as the
    // priority.
    this.cache = cache;
    this.source = source;
    this.itemsPerTile = minItems;
    this.passCount = passCount;
    this.maxItems = penalty;
    this.cullOverlap = cullOverlap;
    this.reverseOrder = reverseOrder;
    this.items = new ArrayList();

    // Allocate the sets for each pass.
    this.passSets = new ArrayList(maxPasses);
    for (int n = 0; n < maxPasses; ++n) {
      this.passSets.add(new HashSet());
    }
    // One count per pass set, plus one for the final round, which has no next set.
    this.passCounts = new int[maxPasses + 1];

    // Set up the listener to the tile cache.
    this.cache.addListener(new MapReadyCallback(this));
  }

  public static DisplayLayer create(String pack) {
    TileCache cache = new TileCache(pack, 48);

    //定义地图分层，1代表有几层显示
    return new DisplayLayer(cache, new DefaultItemSource(128), 40, 4, 1, 50000, true, false);
  }

  public static DisplayLayer create(String outPathname, ItemSource source) {
    TileCache cache = new TileCache(outPathname, 32);
    return new DisplayLayer(cache, source, 24, 2, 2, 100000, false, true);
  }

  /**
   * Draws a solid quad covering the given tile.
   */
  private void drawTile(GL10 gl, MapCamera cam, int pass, TileKey tile) {
    tile.toRect();
    // 2^30 shifted by zoom: zoom 0 gives 2^30 and zoom 10 gives 2^20, so the quad width halves
    // with each level.
    int limit = 1073741824 >> tile.getZoom();

    gl.glPushMatrix();
    CameraTransforms.applyTransform(gl, cam, tile.toPoint(), limit);

    VertexBuffer.UNIT_SQUARE.bindVertices(gl);

    int colors[] = ColorTable.getComponents(pass);
    gl.glColor4x(colors[0], colors[1], colors[2], colors[3]);
    // A triangle strip (mode 5) of the four tile-quad vertices.
    gl.glDrawArrays(5, 0, 4);

    gl.glPopMatrix();
  }

  @Override
  public int getPriority() {
    return maxItems;
  }

  @Override
  public void draw(GlFrame ctx, MapCamera cam, int pass, int stage) {
    if (stage > 0) {
      return;
    }

    // Reverses only on passes 1 and 3, and only when some items came from later rounds rather than
    // the first.
    boolean reverse =
        reverseOrder && (pass == 1 || pass == 3) &&
        passCounts[0] < items.size();

    int offset = items.size();

    GL10 gl = ctx.getGl();
    // Items are stored round by round. Walking from the last round down draws substitute tiles
    // before the preferred ones; each round occupies [offset, prev).
    for (int m = passSets.size(); m >= 0; --m) {
      if (passCounts[m] <= 0) {
        continue;
      }
      int prev = offset;
      offset -= passCounts[m];
      // In reverse mode, first-round tiles get a solid quad before their contents.
      if (reverse && m == 0) {
        for (int n = offset; n < prev; ++n) {
          drawTile(gl, cam, pass, ((Overlay) items.get(n)).getOrigin());
        }
      }
      // All items in a round finish one layer before any of them starts the next.
      for (int layer = 0; layer < passCount; ++layer) {
        for (int n = offset; n < prev; ++n) {
          ctx.pushState();
          ((Overlay) items.get(n)).draw(ctx, cam, pass, layer);
          ctx.popState();
        }
      }
    }
  }

  @Override
  public void onTouch(ReadyListener readyListener) {
    this.listener2 = readyListener;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Passes the flag straight to the cache's memory-pressure handler.
    this.cache.onMemoryPressure(enabled);
  }

  /**
   * Fills items nearest-first. Keys whose tiles aren't cached are replaced by source.coarserTile keys
   * for the next round. The set removes duplicates, but later rounds are no longer in distance
   * order.
   */
  @Override
  public boolean shouldDraw(MapCamera cam) {
    // Sort the tile keys.
    List keys = source.collectItems(cam);
    comparator.setCenter(cam.getCenter());
    Collections.sort(keys, comparator);

    // Fill in the list of tiles.
    items.clear();
    Arrays.fill(passCounts, 0);

    Collection item = keys;
    int range = passSets.size();
    for (int k = 0; k <= range; ++k) {
      HashSet next = (k == range) ? null : (HashSet) passSets.get(k);
      if (next != null) {
        next.clear();
      }

      for (TileKey key : (Collection<TileKey>)item) {
        // The first round, and every round when cullOverlap is set, uses peekTile; the rest use
        // getTile.
        Overlay tile = (k == 0 || cullOverlap) ? cache.peekTile(key) : cache.getTile(key);
        if (tile == null) {
          // Add this item to the next set.
          if (next != null) {
            TileKey higher = source.coarserTile(key);
            if (higher != null) {
              next.add(higher);
            }
          }
        } else {
          items.add(tile);
          ++passCounts[k];
          // Stop if we've reached the desired count.
          if (items.size() == itemsPerTile) {
            break;
          }
        }
      }

      // Stop if we've reached the desired count
      if (items.size() == itemsPerTile || next == null || next.size() == 0) {
        break;
      } else {
        item = next;
      }
    }
    return true;
  }

  @Override
  public void onAttach() {
    listener2 = null;
    // Drops the ready listener, then clears or releases the cache depending on releaseOnDestroy.
    if (releaseOnDestroy) {
      cache.clear();
    } else {
      cache.releaseAll();
    }
  }

  public void setReleaseOnDestroy(boolean releaseOnDestroy) {
    this.releaseOnDestroy = releaseOnDestroy;
  }

  ItemSource getSource() {
    return source;
  }

  TileCache getCache() {
    return cache;
  }

}
