package com.google.googlenav.android.widget.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.google.android.apps.maps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficWidgetTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void placedWidgetIsUpdatedThenConfigured() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    Robolectric.setupContentProvider(TrafficProvider.class,
        "com.google.android.m4ps.TrafficProvider");
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int widgetId = widgets.createWidget(TrafficWidget.class, R.layout.traffic_widget);

    // onUpdate starts the service; a widget not yet configured gets no request, so it stops.
    Intent update = shadowOf(app).getNextStartedService();
    assertEquals(TrafficUpdateService.class.getName(), update.getComponent().getClassName());
    TrafficUpdateService service = Robolectric.buildService(TrafficUpdateService.class, update)
        .create().startCommand(0, 1).get();
    for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
      Thread.sleep(50);
    }
    assertTrue(shadowOf(service).isStoppedBySelf());

    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    TrafficWidgetConfigureActivity activity =
        Robolectric.buildActivity(TrafficWidgetConfigureActivity.class, configure).setup().get();
    ((TextView) activity.findViewById(R.id.titleEditText)).setText("Commute");
    ((TextView) activity.findViewById(R.id.startPointEditText)).setText("Work");
    ((TextView) activity.findViewById(R.id.endPointEditText)).setText("Home");
    activity.findViewById(R.id.saveButton).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(widgetId, shadowOf(activity).getResultIntent()
        .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    Cursor c = app.getContentResolver().query(
        ContentUris.withAppendedId(TrafficWidgetContract.CONTENT_URI, widgetId),
        new String[] {"title", "configured"}, null, null, null);
    assertTrue(c.moveToFirst());
    assertEquals("Commute", c.getString(0));
    assertEquals(1, c.getInt(1));
    c.close();
    assertEquals(TrafficUpdateService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
  }
}
