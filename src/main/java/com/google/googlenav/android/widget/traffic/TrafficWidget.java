/*
 * Handles the home-screen widget's lifecycle and builds its views. onUpdate hands widget ids to
 * TrafficUpdateService, onDeleted removes their rows, and buildRemoteViews, called by
 * TrafficUpdateTask after new figures are stored, turns one provider row into views with title,
 * total time, a delay icon and a map button.
 */
package com.google.googlenav.android.widget.traffic;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.android.apps.maps.R;

import app.geo.GeoPoint;

import app.ui4.TimeFormat;

public class TrafficWidget extends AppWidgetProvider {

  private static final String[] PROJECTION = new String[] {
      "title", "startPoint", "endPoint", "duration", "delay"};

  /**
   * Builds a view intent for a maps URL centred on the point (ll) with layer=t, aimed at a fixed
   * activity class.
   */
  private static Intent buildMapIntent(GeoPoint point) {
    Uri mapUri =
        Uri.parse("http://maps.google.com/maps").buildUpon().appendQueryParameter(
            "ll",
            GeoPoint.format(point.getLatitude(), point.getLongitude())).appendQueryParameter(
            "layer", "t").build();
    Intent mapIntent = new Intent("android.intent.action.VIEW", mapUri);
    mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
    return mapIntent;
  }

  public static RemoteViews buildRemoteViews(Context context, Uri uri, GeoPoint point) {
    String title = null;
    RemoteViews rvs =
        new RemoteViews(context.getPackageName(), 2130903144);
    ContentResolver cr = context.getContentResolver();
    Cursor c = null;
    try {
      c = cr.query(uri, PROJECTION, null, null, null);
      if (c != null && c.moveToFirst()) {
        title = c.getString(0);
        String startPoint = c.getString(1);
        String endPoint = c.getString(2);
        int duration = c.getInt(3);
        int delay = c.getInt(4);
        rvs.setTextViewText(R.id.title, title);
        // Shown time is the sum of the stored duration and delay.
        rvs.setTextViewText(R.id.duration, TimeFormat.formatDuration((duration + delay)));
        // Icon depends on the delay as a percentage of the normal duration; a route of no
        // duration (start and end at one place) has no delay
        int ratio = duration == 0 ? 0 : delay * 100 / duration;
        // Example: duration 600 and delay 150 give 150*100/600 = 25, above 20 but not 40, so the
        // middle icon; integer division truncates.
        rvs.setImageViewResource(
            R.id.icon,
            ratio > 40 ? 2130837928
                : ratio > 20 ? 2130837929
                    : 2130837927);
        Intent mapIntent = buildMapIntent(point);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mapIntent,
            PendingIntent.FLAG_IMMUTABLE);
        rvs.setOnClickPendingIntent(R.id.mapButton, pendingIntent);
      }
    }
    finally {
      if (c != null) {
        c.close();
      }
    }
    // Null when the row is missing or its title is null, so callers must not push these views.
    return title == null ? null : rvs;
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    ContentResolver cr = context.getContentResolver();
    for (int widgetId : appWidgetIds) {
      // Row ids equal widget ids, since the configure activity inserts with _id set to the widget
      // id.
      Uri uri = ContentUris.withAppendedId(TrafficWidgetContract.CONTENT_URI, widgetId);
      cr.delete(uri, null, null);
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Ids are queued before the service is started so its thread finds them.
    TrafficUpdateService.enqueueWidgets(appWidgetIds);
    Intent serviceIntent = new Intent(context, TrafficUpdateService.class);
    context.startService(serviceIntent);
  }

}
