/*
 * Map layer for satellite imagery, built with the id "__satellite", a localized name, an icon and
 * fixed flags.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;

/**
 * Layer that shows satellite imagery.
 */
class SatelliteLayer extends MapLayer {
  SatelliteLayer(Context context) {
    super(context, "__satellite", context.getString(R.string.satellite),
        false, R.drawable.layer_icon_satellite, false, 0);
  }
}
