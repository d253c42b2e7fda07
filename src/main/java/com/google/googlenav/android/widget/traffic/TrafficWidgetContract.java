/*
 * Holds the provider's content URI, whose authority and path match TrafficProvider's URI patterns,
 * plus BaseColumns' _id.
 */
package com.google.googlenav.android.widget.traffic;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TrafficWidgetContract implements BaseColumns {
  public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.m4ps.TrafficProvider/appwidgets");

  private TrafficWidgetContract() {
  }
}
