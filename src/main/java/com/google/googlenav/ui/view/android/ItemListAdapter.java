/*
 * Fills list rows from a ScreenModel. Each entry is cast to HeaderModel: its title spec feeds the
 * first line, the second-line left and right text and both icons, and its optional body spec feeds
 * a header block inside the row. Rows come from panel_box_list_item and are reused through
 * convertView.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui4.ComponentSpec;

import app.chatlist.ScreenModel;
import app.dialog.HeaderModel;

public class ItemListAdapter extends BaseAdapter {
  private ScreenModel items;
  private final LayoutInflater inflater;

  public ItemListAdapter(Context ctx, ScreenModel items) {
    this.items = items;
    inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Shows the name of items[index] in the TextView, or hides the view when the spec has no item at
   * that index. For example, with a one-item spec index 0 is shown and index 1 is set to GONE.
   */
  private static void bindTextLine(ViewGroup container, int id, ComponentSpec items, int index) {
    TextView label = (TextView) container.findViewById(id);
    if (items.items.length > index) {
      label.setVisibility(View.VISIBLE);
      label.setText(items.items[index].name);
    } else {
      label.setVisibility(View.GONE);
    }
  }

  /**
   * A null header hides the text, icon and subtitle. Otherwise the icon is shown, item 0 becomes
   * the text and item 1 the subtitle, and each is hidden when missing.
   */
  private void bindHeader(ViewGroup root, ComponentSpec header) {
    if (header == null) {
      root.findViewById(R.id.list_header_text).setVisibility(View.GONE);
      root.findViewById(R.id.list_header_icon).setVisibility(View.GONE);
      root.findViewById(R.id.list_header_subtitle).setVisibility(View.GONE);
    } else {
      root.findViewById(R.id.list_header_icon).setVisibility(View.VISIBLE);
      bindTextLine(root, R.id.list_header_text, header, 0);
      bindTextLine(root, R.id.list_header_subtitle, header, 1);

      ImageView icon = (ImageView) root.findViewById(R.id.list_header_icon);
      PlaceListView.loadIcon(icon, header);
    }
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled convertView is assumed to come from this layout. attachToRoot is false so the
    // parent's layout params apply while the ListView adds the row itself.
    ViewGroup root = convertView == null ? ((ViewGroup) inflater.inflate(R.layout.panel_box_list_item, parent, false)) : ((ViewGroup) convertView);
    // Entries are read through the items vector, while getCount and getItem go through size and
    // get; both must agree on the element order.
    HeaderModel entry = (HeaderModel) items.items.elementAt(position);

    // These two views are hidden on every bind; the visible second line uses the separate ids
    // list_line2_left and list_line2_right.
    root.findViewById(R.id.list_line2Right).setVisibility(View.GONE);
    root.findViewById(R.id.list_line2).setVisibility(View.GONE);
    bindTextLine(root, R.id.list_line1, entry.title, 0);
    bindTextLine(root, R.id.list_line2_left, entry.title, 1);
    TextView right = (TextView) root.findViewById(R.id.list_line2_right);
    // The right-hand text comes from the spec's second field rather than from its items array.
    if (entry.title.second != null) {
      right.setVisibility(View.VISIBLE);
      right.setText(entry.title.second.name);
    } else {
      right.setVisibility(View.GONE);
    }

    ImageView icon = (ImageView) root.findViewById(R.id.list_icon);
    PlaceListView.loadIcon(icon, entry.title);
    PlaceListView.loadAuxIcon((ImageView) root.findViewById(R.id.item_aux_icon), entry.title);

    // Runs on every bind so a reused row drops a header left over from a previous entry when body
    // is null.
    bindHeader(root, entry.body);

    return root;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }
}
