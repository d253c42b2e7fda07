package com.google.googlenav.android.friend;

import android.database.DataSetObserver;

/**
 * Passes a change in either part of a ConcatenatedAdapter on to the adapter's own observers.
 */
final class ConcatDataSetObserver extends DataSetObserver {
  private final ConcatenatedAdapter adapter;

  ConcatDataSetObserver(final ConcatenatedAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onChanged() {
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onInvalidated() {
    adapter.notifyDataSetInvalidated();
  }
}
