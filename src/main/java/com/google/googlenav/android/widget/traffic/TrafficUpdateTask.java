/*
 * Carries one widget's directions request on the EventBus and writes the reply back to that
 * widget. Apart from read, every call delegates to the wrapped DirectionsRoute. When read
 * succeeds, it stores the route's figures in the widget's row, rebuilds the widget's views from
 * that row, and then decrements the service's pendingCount so the waiting service thread can stop.
 */
package com.google.googlenav.android.widget.traffic;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import app.geo.GeoPoint;

import app.model.DirectionsRoute;
import app.model.EndpointPair;
import app.res.AndroidContext;
import app.net.BaseRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Bus task wrapping a DirectionsRoute request for one widget. Every call except read forwards
 * to the route.
 */
class TrafficUpdateTask extends BaseRequest {
  /**
   * The service whose counter this task decrements and whose content resolver and context are used
   * for the update.
   */
  final TrafficUpdateService service;
  private int widgetId;
  private DirectionsRoute task;

  public TrafficUpdateTask(TrafficUpdateService service, int widgetId, EndpointPair question) {
    this.service = service;
    task = new DirectionsRoute(question);
    this.widgetId = widgetId;
  }

  public boolean isAvailable() {
    return task.isAvailable();
  }

  @Override
  public int getMessageType() {
    return task.getMessageType();
  }

  @Override
  public void write(DataOutput out) throws IOException {
    task.write(out);
  }

  @Override
  public boolean read(DataInput in) throws IOException {
    boolean success = task.read(in);
    if (!success) {
      return false;
    }
    // Stage 0 is handled as the success case; any other stage is only logged as an error code.
    int stage = task.getStage();
    switch (stage) {
      case 0: {
        DirectionsRoute route = this.task;
        DirectionsRoute directions = route;
        // getLegDistance is stored in the duration column; the widget adds the delay to it for the
        // displayed time.
        int duration = directions.getLegDistance();
        int delay = directions.getDelay();
        TrafficUpdateService origin = this.service;
        TrafficUpdateService context = origin;
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(TrafficWidgetContract.CONTENT_URI, widgetId);
        long now = AndroidContext.getInstance().getClock().now();
        ContentValues values = new ContentValues();
        values.put("duration", Integer.valueOf(duration));
        values.put("delay", Integer.valueOf(delay));
        values.put("lastUpdated", Long.valueOf(now));
        cr.update(uri, values, null, null);
        route = this.task;
        directions = route;
        GeoPoint point = directions.getStartPoint();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // The views are built from the row just updated, so the update must come first; a null
        // result (no row or no title) leaves the widget as it was.
        RemoteViews remoteViews = TrafficWidget.buildRemoteViews(context, uri, point);
        if (remoteViews != null) {
          widgetManager.updateAppWidget(widgetId, remoteViews);
        }
        break;
      }
      default: {
        Log.v(
            "TrafficWidget",
            "Error updating traffic widget " + widgetId + ", error code = " +
                stage);
        break;
      }
    }
    // Runs for every reply that read successfully, whatever the stage, so failed routes still
    // count down; reaching zero wakes the service thread waiting on counterLock.
    synchronized (TrafficUpdateService.counterLock) {
      service.pendingCount--;
      if (service.pendingCount == 0) {
        TrafficUpdateService.counterLock.notifyAll();
      }
    }
    return true;
  }

  @Override
  public boolean isCancelled() {
    return task.isCancelled();
  }

  @Override
  public void onComplete() {
  }

  public boolean isVisible() {
    return task.isVisible();
  }

  public boolean isRunning() {
    return task.isRunning();
  }

  @Override
  public boolean isForeground() {
    return task.isForeground();
  }

  @Override
  public void setCancelled() {
    task.setCancelled();
  }
}
