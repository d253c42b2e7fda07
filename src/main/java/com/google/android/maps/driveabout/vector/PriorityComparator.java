/*
 * Orders records by descending getLayer by returning b minus a; for example, records on layers 3
 * and 7 sort as 7, then 3.
 */
package com.google.android.maps.driveabout.vector;

import java.util.Comparator;

import app.geo.proj.Record;

final class PriorityComparator implements Comparator {
  final StrokeLayer owner;
  
  PriorityComparator(StrokeLayer owner) {
    this.owner = owner;
  }
  
  public int comparePriority(Record a, Record b) {
    return b.getLayer() - a.getLayer();
  }

  @Override
  public int compare(Object arg0, Object arg1) { 
    return comparePriority((Record)arg0, (Record)arg1);
  } 
}
