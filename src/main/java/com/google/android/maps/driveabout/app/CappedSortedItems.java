/*
 * Narrows the inherited item collection to at most 16 items, nearest to the camera center first,
 * using TileDistanceComparator.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.maps.driveabout.vector.ItemCollector;
import com.google.android.maps.driveabout.vector.MapCamera;
import com.google.android.maps.driveabout.vector.TileDistanceComparator;

import java.util.Collections;
import java.util.List;

class CappedSortedItems extends ItemCollector {
  private final TileDistanceComparator comparator =
      new TileDistanceComparator();

  @Override
  public List collectItems(MapCamera camera) {
    List result = super.collectItems(camera);
    // One comparator is reused, so its center must be reset before every sort.
    comparator.setCenter(camera.getCenter());
    Collections.sort(result, comparator);
    if (result.size() > 16) {
      return result.subList(0, 16);
    }
    return result;
  }

  @Override
  protected int selectLevel(MapCamera camera) {
    int zoom = (int) camera.getZoom();
    // Truncates the zoom, caps it at 16 and otherwise clears the low bit; for example, 13 becomes
    // 12 and 17 becomes 16.
    return (zoom > 16) ? 16 : (zoom & 0xfe);
  }
}
