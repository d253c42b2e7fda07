/*
 * Supplies list rows for a ScreenModel. Each row shows up to two text lines from the item's
 * ComponentSpec names, plus an icon, and reuses a recycled row view when the list offers one.
 * Every row is enabled, and an item's id is its position.
 */
package com.google.googlenav.ui.view.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.chatlist.ScreenModel;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;

public class PlaceEntryAdapter extends BaseAdapter {

  private final LayoutInflater inflater;
  private ScreenModel source;

  public PlaceEntryAdapter(Context context, ScreenModel source) {
    this.source = source;
    this.inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public int getCount() {
    return source.size();
  }

  @Override
  public Object getItem(int position) {
    return source.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  private static void bindRowText(ViewGroup view,
                                  int column,
                                  ComponentSpec spec,
                                  int rowType) {
    TextView rowText = (TextView) view.findViewById(column);
    if (spec.items.length > rowType) {
      rowText.setVisibility(View.VISIBLE);
      NamedKey nk = spec.items[rowType];
      rowText.setText(nk.name);
    } else {
      rowText.setVisibility(View.GONE);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewGroup layout = null;
    // A recycled row is reused as it is: the text, both line visibilities and the icon are all set
    // again below.
    if (convertView != null) {
      layout = (ViewGroup) convertView;
    } else {
      layout = (ViewGroup) inflater
          .inflate(2130903044, parent, false);
    }

    // Reads source.items directly and casts the element, so an element that is not a ComponentSpec
    // throws ClassCastException.
    ComponentSpec spec = (ComponentSpec) source.items.elementAt(position);
    bindRowText(layout, 2131558406, spec, 0);
    bindRowText(layout, 2131558415, spec, 1);
    PlaceListView.loadIcon((ImageView) layout.findViewById(2131558403),
        spec);
    return layout;
  }
}
