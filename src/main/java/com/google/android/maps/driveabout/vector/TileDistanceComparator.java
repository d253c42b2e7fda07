/*
 * Orders tiles with higher zoom first. Within one zoom, tiles are ordered by the Manhattan
 * distance from their centers to the point set by setCenter. setCenter must be called before
 * sorting, otherwise distances are measured from (0, 0).
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;
import app.geo.proj.Vector2;

import java.util.Comparator;

/**
 * Sorts tiles by descending zoom, then by increasing manhattan distance of
 * their centers from a given point.
 */
public class TileDistanceComparator implements Comparator {
  private int centerX;
  private int centerY;
  
  public int compareTiles(TileKey left, TileKey right) {
    int leftZoom = left.getZoom();
    int rightZoom = right.getZoom();
    
    if (leftZoom != rightZoom) {
      // For example, zooms 12 and 14 give 2, so the zoom-14 tile sorts first.
      return rightZoom - leftZoom;
    } else {
      // The half size shrinks by half at each zoom step: 536870912 at zoom 0 and 524288 at zoom
      // 10. It is added to the origin to get the tile center.
      int halfSize = 536870912 >> leftZoom; 
      int leftX = left.getOriginX() + halfSize;
      int leftY = left.getOriginY() + halfSize;
      int rightX = right.getOriginX() + halfSize;
      int rightY = right.getOriginY() + halfSize;
      int leftDistance = Math.abs(leftX - centerX) + 
          Math.abs(leftY - centerY);
      int rightDistance = Math.abs(rightX - centerX) + 
          Math.abs(rightY - centerY);
      return leftDistance - rightDistance;
    }
  }

  public void setCenter(Vector2 point) {
    centerX = point.getX();
    centerY = point.getY();
  }
  
  @Override
  public int compare(Object left, Object right) {
    return compareTiles((TileKey) left, (TileKey) right);
  }
}
