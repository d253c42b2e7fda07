/*
 * A mutable holder for a marker's geographic point, zoom level, bitmap and a two-float coordinate
 * buffer.
 */
package com.google.googlenav.ui.android;

import android.graphics.Bitmap;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;

class MarkerState {
  public GeoPoint layer;
  public ZoomLevel anchor;
  public Bitmap bitmap;

  public final float[] coords = new float[2];
}
