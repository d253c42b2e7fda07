/*
 * Supplies the shortcut icon gallery: a fixed list of drawable icons, optionally followed by one
 * slot for a custom bitmap such as a contact photo. Setting or clearing that bitmap changes the
 * count, so callers notify the adapter afterwards.
 */
package com.google.googlenav.android.widget.gohome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.apps.maps.R;

public class IconAdapter extends BaseAdapter {

  private int[] iconResIds = 
    { R.drawable.coffee_cup,
      R.drawable.bell,
      R.drawable.contactpin,
      R.drawable.destination_pin,
      R.drawable.ic_maps_indicator_your_places_home,
      R.drawable.info_bubble,
      R.drawable.map_pin_green,
  };
  private Bitmap customIcon;
  private Context context;

  public IconAdapter(Context context) {
    this.context = context;
    this.customIcon = null;
  }

  /**
   * Returns the index of the destination pin, which is 3 in the current list, or 0 if the pin is
   * absent.
   */
  public int getDefaultIconIndex() {
    for (int i = 0; i < iconResIds.length; ++i) {
      if (iconResIds[i] == R.drawable.destination_pin) {
        return i;
      }
    }
    // Should not happen but if it does, return the first icon instead
    // of throwing an exception
    return 0;
  }

  public void setCustomIcon(Bitmap customIcon) {
    this.customIcon = customIcon;
  }

  public void clearCustomIcon() {
    this.customIcon = null;
  }

  @Override
  public int getCount() {
    // With a custom icon set, the 7 resource icons give a count of 8, and the last position holds
    // the bitmap.
    return customIcon != null ? iconResIds.length + 1 : iconResIds.length;
  }

  @Override
  public Object getItem(int position) {
    // Positions past the resource list return the custom bitmap; each resource position decodes a
    // fresh bitmap on every call.
    return position >= iconResIds.length ? customIcon :
        BitmapFactory.decodeResource(context.getResources(), iconResIds[position]);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View v, ViewGroup arg2) {
    ImageView imgView = new ImageView(context);
    if (position >= iconResIds.length) {
      imgView.setImageBitmap(customIcon);
    } else {
      imgView.setImageResource(iconResIds[position]);
    }
    imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imgView.setBackgroundResource(R.drawable.map_button_panel);
    return imgView;
  }
}
