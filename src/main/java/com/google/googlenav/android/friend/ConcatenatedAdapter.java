/*
 * Presents two adapters as one list. Each per-position call compares the position with the first
 * adapter's current count: below it, the first adapter answers; otherwise that count is subtracted
 * and the second adapter is asked. Totals and flags combine both adapters, while the view type
 * count comes from the first adapter alone. The constructor registers one shared observer, built
 * around this adapter, on both inner adapters.
 */
package com.google.googlenav.android.friend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A adapter that appends one adapter to another.
 */

public class ConcatenatedAdapter extends BaseAdapter {

  /**
   * Supplies positions 0 to its count minus one; the second adapter's items follow them.
   */
  private final BaseAdapter first;
  private final BaseAdapter second;

  public ConcatenatedAdapter(final BaseAdapter f, final BaseAdapter s) {
    this.first = f;
    this.second = s;

    // A single observer instance serves both inner adapters.
    ConcatDataSetObserver dsObserver = new ConcatDataSetObserver(this);
    this.first.registerDataSetObserver(dsObserver);
    this.second.registerDataSetObserver(dsObserver);
  }

  @Override
  public boolean areAllItemsEnabled() {
    // True only when both adapters report every item enabled.
    return (first.areAllItemsEnabled() && second.areAllItemsEnabled());
  }

  @Override
  public int getCount() {
    return first.getCount() + second.getCount();
  }

  @Override
  public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
    View retval = null;
    int pos = position;
    // Example: with 3 items in the first adapter, position 2 goes to the first adapter and
    // position 4 becomes position 1 of the second. The count is read on each call, so the split
    // follows changes in the first adapter.
    if (pos < first.getCount()) {
      retval = first.getDropDownView(pos, convertView, parent);
    } else {
      pos -= first.getCount();
      retval = second.getDropDownView(pos, convertView, parent);
    }
    return retval;
  }

  @Override
  public Object getItem(final int position) {
    Object retval = null;
    int pos = position;
    if (pos < first.getCount()) {
      retval = first.getItem(pos);
    } else {
      pos -= first.getCount();
      retval = second.getItem(pos);
    }
    return retval;
  }

  @Override
  public long getItemId(final int position) {
    long retval = -1L;
    int pos = position;
    if (pos < first.getCount()) {
      retval = first.getItemId(pos);
    } else {
      pos -= first.getCount();
      retval = second.getItemId(pos);
    }
    return retval;
  }

  @Override
  public int getItemViewType(final int position) {
    int retval = -1;
    int pos = position;
    if (pos < first.getCount()) {
      retval = first.getItemViewType(pos);
    } else {
      pos -= first.getCount();
      retval = second.getItemViewType(pos);
    }
    return retval;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View retval = null;
    int pos = position;
    if (pos < first.getCount()) {
      retval = first.getView(pos, convertView, parent);
    } else {
      pos -= first.getCount();
      retval = second.getView(pos, convertView, parent);
    }
    return retval;
  }

  @Override
  public int getViewTypeCount() {
    return first.getViewTypeCount();
  }

  @Override
  public boolean hasStableIds() {
    return (first.hasStableIds() && second.hasStableIds());
  }

  @Override
  public boolean isEmpty() {
    // Reported empty only when both inner adapters are empty.
    return (first.isEmpty() && second.isEmpty());
  }

  @Override
  public boolean isEnabled(final int position) {
    int pos = position;
    boolean retval = true;
    if (pos < first.getCount()) {
      retval = first.isEnabled(pos);
    } else {
      pos -= first.getCount();
      retval = second.isEnabled(pos);
    }
    return retval;
  }

}
