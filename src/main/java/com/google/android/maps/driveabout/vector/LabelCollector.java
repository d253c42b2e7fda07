package com.google.android.maps.driveabout.vector;

import app.geo.proj.Record;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the label records of a tile: ElementGroup.collectLabels adds one iterator per label
 * source, and the records come out in the order the iterators were added. The render thread hands
 * one to MapLabeler as the frame's label records.
 */
public class LabelCollector implements Iterator {
  private final ArrayList sources = new ArrayList();
  private int current;

  public void add(Iterator records) {
    sources.add(records);
  }

  public boolean hasNext() {
    while (current < sources.size()) {
      if (((Iterator) sources.get(current)).hasNext()) {
        return true;
      }
      current++;
    }
    return false;
  }

  public Record next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return (Record) ((Iterator) sources.get(current)).next();
  }
}
