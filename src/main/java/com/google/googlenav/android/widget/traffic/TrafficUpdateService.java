/*
 * Runs a background thread that drains a static queue of widget ids, reads each widget's endpoints
 * through the provider, and posts one TrafficUpdateTask per configured widget to the EventBus.
 * Callers enqueue ids first and then start the service; onStart launches the thread only when none
 * is running. Each posted task decrements pendingCount under counterLock when its reply is read,
 * and the thread waits until the count reaches zero before stopping the service.
 */
package com.google.googlenav.android.widget.traffic;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import app.model.EndpointPair;
import app.model.Waypoint;
import app.net.EventBus;

import com.google.googlenav.android.AndroidGmmDelegate;

import java.util.LinkedList;
import java.util.Queue;

public class TrafficUpdateService extends Service implements Runnable {
  private static final Object queueLock = new Object();

  /**
   * Guards pendingCount and is the monitor the thread waits on; TrafficUpdateTask notifies it when
   * the count reaches zero.
   */
  static final Object counterLock = new Object();

  /**
   * True while a worker thread owns the queue; read and written only under queueLock.
   */
  private static boolean running;

  private static Queue pendingWidgets;

  private static final String[] WIDGET_PROJECTION = new String[] {
    "startPoint", "endPoint", "configured"};

  int pendingCount;

  static {
    running = false;
    pendingWidgets = new LinkedList();
  }

  {
    pendingCount = 0;
  }
  
  public static void enqueueWidgets(int[] widgetIds) {
    synchronized (queueLock) {
      for (int widgetId : widgetIds) {
        pendingWidgets.add(Integer.valueOf(widgetId));
      }
    }
  }

  private static boolean hasPendingWidgets() {
    synchronized (queueLock) {
      boolean pending = !pendingWidgets.isEmpty();
      // Clearing the flag in the same lock as the empty check means an id enqueued after this
      // point meets onStart seeing running false and starting a fresh thread, so no id is left
      // unserved.
      if (!pending) {
        running = false;
      }
      return pending;
    }
  }

  private static int pollWidgetId() {
    synchronized (queueLock) {
      Integer widgetId = (Integer) pendingWidgets.poll();
      return widgetId == null ? 0 : widgetId.intValue();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    AndroidGmmDelegate.initServices(this);
    AndroidGmmDelegate.createSession();
    synchronized (queueLock) {
      if (!running) {
        running = true;
        /* SUPPRESS CHECKSTYLE */
        Thread thread = new Thread(this);
        /* SUPPRESS CHECKSTYLE */
        thread.setName(getClass().getSimpleName());
        thread.start();
      }
    }
  }

  @Override
  public void run() {
    String TAG = "TrafficWidget";
    Log.i(TAG, "Starting " + getClass().getSimpleName());

    ContentResolver cr = getContentResolver();
    while (hasPendingWidgets()) {
      int widgetId = pollWidgetId();
      Uri uri = ContentUris.withAppendedId(TrafficWidgetContract.CONTENT_URI, widgetId);
      String startPoint = null;
      String endPoint = null;
      boolean configured = false;
      Cursor c = null;
      try {
        c = cr.query(uri, WIDGET_PROJECTION, null, null, null);
        if ((c != null) && c.moveToFirst()) {
          startPoint = c.getString(0);
          endPoint = c.getString(1);
          configured = c.getInt(2) == 1;
        }
      }
      finally {
        if (c != null) {
          c.close();
        }
      }
      // Rows not marked configured, or absent so the cursor had no row, post no request.
      if (!configured) {
        continue;
      }
      EndpointPair route = new EndpointPair(Waypoint.ofQuery(startPoint), Waypoint.ofQuery(endPoint));
      TrafficUpdateTask task = new TrafficUpdateTask(this, widgetId, route);
      Log.v(TAG, "Getting traffic for widget " + widgetId + ": [" + startPoint + "] to [" + endPoint + "]");
      EventBus.getInstance().post(task);
      synchronized (counterLock) {
        pendingCount++;
      }
    }
    // Loops on wake-ups and interrupts, rechecking the count each time, so the service stops only
    // once the count is back to zero.
    while (true) {
      synchronized (counterLock) {
        if (pendingCount == 0) {
          break;
        }
        try {
          counterLock.wait();
        }
        catch (InterruptedException e) {
          continue;
        }
      }
    }
    Log.i(TAG, "Stopping " + getClass().getSimpleName());
    stopSelf();
  }
}
