package com.google.googlenav.android.provider;

import android.database.AbstractCursor;

/**
 * A read-only cursor whose subclasses give only getString and getLong; the other typed getters
 * are worked out from those two. Column 0 is the numeric _id, every other column is text.
 */
abstract class ReadOnlyCursor extends AbstractCursor {

  @Override
  public short getShort(int column) {
    return (short) getLong(column);
  }

  @Override
  public int getInt(int column) {
    return (int) getLong(column);
  }

  @Override
  public float getFloat(int column) {
    return getLong(column);
  }

  @Override
  public double getDouble(int column) {
    return getLong(column);
  }

  @Override
  public boolean isNull(int column) {
    return column != 0 && getString(column) == null;
  }
}
