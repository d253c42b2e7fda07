package com.google.android.maps.driveabout.vector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An iterator that filters null values from the given array model.
 * This iterator supports one level of lookahead, to allow accurate testing of hasNext().
 */
class NonNullIterator implements Iterator {

  private final ArrayList items;

  private final int size;

  private int cursor;

  public NonNullIterator(ArrayList items) {
    this.items = items;
    // Size is fixed here, so elements appended later are not visited. next() requires hasNext() to
    // be true.
    size = items.size();
    cursor = 0;
    while (cursor < size && items.get(cursor) == null) {
      ++cursor;
    }
  }

  @Override
  public boolean hasNext() {
    return cursor < size;
  }

  @Override
  public Object next() {
    Object result = items.get(cursor++);
    // Skips ahead so that hasNext() is exact.
    while (cursor < size && items.get(cursor) == null) {
      ++cursor;
    }
    return result;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
