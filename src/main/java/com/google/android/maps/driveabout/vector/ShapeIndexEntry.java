package com.google.android.maps.driveabout.vector;

import app.geo.proj.CoordList;

/**
 * Pairs a coordinate list with an array of values.
 */
class ShapeIndexEntry {
  CoordList key;
  int values[];

  /**
   * Keeps the given array itself, so later changes to it show through.
   */
  ShapeIndexEntry(CoordList key, int[] values) {
    this.key = key;
    this.values = values;
  }
}
