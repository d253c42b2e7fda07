/*
 * Defines the traffic map layer by passing MapLayer a fixed key, a localized title, a drawable,
 * and fixed flag and number settings.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;

class TrafficViewLayer extends MapLayer {
  TrafficViewLayer(Context context) {
    super(context, "__trafficview",
        context.getString(R.string.rs_map_view_traffic),
        false, R.drawable.traffic_button_shape_label, false,
        0);
  }
}
