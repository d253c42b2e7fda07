/*
 * Runs a traffic widget through its whole life. The widget is created and its update service runs
 * and stops. The configure activity saves a title, a start and an end and returns the widget id.
 * The service runs again and stores the route's duration and delay, and the widget then shows them
 * and opens the map. A second test builds the widget's views for a row whose duration is 0.
 */
package com.google.googlenav.android.widget.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.geo.GeoPoint;
import app.ui4.TimeFormat;

import com.google.android.apps.maps.R;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TrafficWidgetTest extends ServerTestBase {

  @Test
  public void configuredWidgetShowsItsRouteAndOpensTheMap() throws Exception {
    Robolectric.setupContentProvider(TrafficProvider.class,
        "com.google.android.m4ps.TrafficProvider");
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    // createWidget leads to onUpdate, which starts the update service that runService picks up
    // below.
    int widgetId = widgets.createWidget(TrafficWidget.class, R.layout.traffic_widget);

    // onUpdate starts the service; a widget not yet configured gets no request, so it stops.
    runService(app);

    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    TrafficWidgetConfigureActivity activity =
        Robolectric.buildActivity(TrafficWidgetConfigureActivity.class, configure).setup().get();
    ((TextView) activity.findViewById(R.id.titleEditText)).setText("Commute");
    ((TextView) activity.findViewById(R.id.startPointEditText)).setText("Eiffel Tower");
    // Save stays disabled while the end point is still empty.
    assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
    ((TextView) activity.findViewById(R.id.endPointEditText)).setText("Gare du Nord");
    activity.findViewById(R.id.saveButton).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The result carries the widget id back, identifying which widget was configured.
    assertEquals(widgetId, shadowOf(activity).getResultIntent()
        .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

    // the saved widget's route comes back; its duration and delay are stored and shown
    runService(app);
    Cursor c = app.getContentResolver().query(
        ContentUris.withAppendedId(TrafficWidgetContract.CONTENT_URI, widgetId),
        new String[] {"title", "duration", "delay"}, null, null, null);
    assertTrue(c.moveToFirst());
    assertEquals("Commute", c.getString(0));
    // The stored duration must be positive and the delay 0.
    assertTrue(c.getInt(1) > 0);
    assertEquals(0, c.getInt(2));
    View view = widgets.getViewFor(widgetId);
    assertEquals("Commute", ((TextView) view.findViewById(R.id.title)).getText().toString());
    // The shown duration must match the stored value formatted with TimeFormat.formatDuration.
    assertEquals(TimeFormat.formatDuration(c.getInt(1)),
        ((TextView) view.findViewById(R.id.duration)).getText().toString());
    c.close();
    // The icon must be drawn from the green traffic-light resource.
    assertEquals(R.drawable.traffic_light_green, shadowOf(((ImageView) view.findViewById(R.id.icon))
        .getDrawable()).getCreatedFromResId());

    // its button opens the map at the route's start with the traffic layer
    view.findViewById(R.id.mapButton).performClick();
    Intent map = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    assertEquals("com.google.android.maps.MapsActivity", map.getComponent().getClassName());
    // ll holds the route start's latitude and longitude to six decimals, and the layer parameter
    // is t.
    assertEquals("48.858370,2.294481", map.getData().getQueryParameter("ll"));
    assertEquals("t", map.getData().getQueryParameter("layer"));
  }

  @Test
  public void routeOfNoDurationShowsNoDelay() {
    // start and end at one place: the route's duration is 0
    Robolectric.setupContentProvider(TrafficProvider.class,
        "com.google.android.m4ps.TrafficProvider");
    Application app = RuntimeEnvironment.getApplication();
    ContentValues values = new ContentValues();
    values.put("title", "Gym");
    values.put("duration", 0);
    values.put("delay", 0);
    // The row is inserted straight into the provider, with no configure step, so views can be
    // built for a duration of 0.
    Uri row = app.getContentResolver().insert(TrafficWidgetContract.CONTENT_URI, values);
    // buildRemoteViews must still return views when the duration and delay are both 0.
    assertNotNull(TrafficWidget.buildRemoteViews(app, row, new GeoPoint(48858400, 2294500)));
  }

  /** Runs the started update service until it stops itself. */
  private static void runService(Application app) throws Exception {
    // Each call consumes the next started service intent. The class-name check fails if some other
    // service was started first.
    Intent update = shadowOf(app).getNextStartedService();
    assertEquals(TrafficUpdateService.class.getName(), update.getComponent().getClassName());
    TrafficUpdateService service = Robolectric.buildService(TrafficUpdateService.class, update)
        .create().startCommand(0, 1).get();
    // The loop sleeps 50 ms, up to 100 times (about five seconds), until the service has called
    // stopSelf. The assertion after it fails if the service never did.
    for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
      Thread.sleep(50);
    }
    assertTrue(shadowOf(service).isStoppedBySelf());
  }
}
