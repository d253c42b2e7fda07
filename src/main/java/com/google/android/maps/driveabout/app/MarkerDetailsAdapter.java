/*
 * Lists the actions offered for a marker and runs the one the user taps. The constructor fixes the
 * entries in order: save, see map, and a call entry when the activity has a link. getView shows
 * each entry's icon and label. onItemClick runs that entry's action.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.maps.util.MapsUtils;

import java.util.ArrayList;

/**
 * Shows a list of possible actions as a list.
 */
class MarkerDetailsAdapter extends BaseAdapter
    implements AdapterView.OnItemClickListener {

  final MarkerDetailsActivity activity;
  private final ArrayList items;
  
  MarkerDetailsAdapter(MarkerDetailsActivity activity) {
    items = new ArrayList();
    this.activity = activity;

    items.add(new ActionEntry(R.drawable.ic_maps_indicator_current_position,
        activity.getString(R.string.icon_label_save),
        new SaveMarkerTask(this, activity)));
    items.add(new ActionEntry(R.drawable.ic_menu_compass,
        activity.getResources().getString(R.string.icon_label_see_map),
        new OpenMapTask(this, activity)));
    // The call entry is added only when linkUrl is set, so the list holds two or three entries.
    if (activity.linkUrl != null) {
      items.add(new ActionEntry(2130837620,
          activity.getString(R.string.icon_label_call,
              activity.linkUrl),
          new DialPhoneTask(this, activity)));
    }
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  /**
   * The id is the position itself; onItemClick depends on this to index into items.
   */
  public long getItemId(int id) {
    return id;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    // A recycled row is reused, and a new one is inflated only when none is passed in.
    if (row == null) {
      row = activity.getLayoutInflater().inflate(R.layout.icon_action_layout, null);
    }
    ActionEntry action = (ActionEntry) items.get(position);
    ImageView actionIcon = (ImageView) row.findViewById(R.id.action_icon);
    TextView actionLabel = (TextView) row.findViewById(R.id.action_label);

    actionIcon.setImageResource(action.id);
    actionLabel.setText(action.label);
    return row;
  }
  
  public void onItemClick(AdapterView parent, View view, int position,
      long id) {
    // Ids outside the list are ignored, e.g. -1, or 3 when there are three entries.
    if (!(id >= 0 && id < items.size())) {
      return;
    }
    
    // If starting the target activity fails or is not permitted, the error is logged and the click
    // does nothing more.
    try {
      ((ActionEntry) items.get((int) id)).action.run();
    } catch (ActivityNotFoundException e) {
      MapsUtils.logError("Could not handle click: ", e);
    } catch (SecurityException e) {
      MapsUtils.logError("Could not handle click: ", e);
    }
  }
}
