/*
 * Keeps one ongoing notification and an intent that opens NavigationActivity for the current
 * route. Each call to show refreshes the route-dependent text and PendingIntent, picks the icon,
 * and moves the service into or out of the foreground before posting. The foreground flag keeps
 * enter and exit idempotent. They use startForeground and stopForeground when reflection found
 * both, and fall back to setForeground when it did not.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import navigation2.StopInfo;
import app.maps.util.MapsUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class for moving the service in and out of the foreground and
 * posting the navigation notification.
 */
public class ForegroundNotifier
{
  private static final int NOTIFICATION_ID = 5967;

  private final NotificationManager notificationManager;
  private final Service service;
  private final Intent intent;
  private final Notification notification;

  private StopInfo[] routeSegments;
  private int routeIndex;
  private CharSequence contentText;
  private PendingIntent contentIntent;
  private boolean foreground;

  private Method startForegroundMethod;
  private Method stopForegroundMethod;

  public ForegroundNotifier(Service service)
  {
    this.service = service;
    this.notificationManager =
        (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    notification = new Notification(R.drawable.stat_notify_icon, null, 0);
    notification.flags |= Notification.FLAG_ONGOING_EVENT;

    intent = new Intent(this.service, NavigationActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Look up startForeground and stopForeground by reflection; setForeground
    // is used when they are not available.
    lookupForegroundMethods();
  }

  /**
   * Leaves the service, manager, notification and intent null, so cancel, show and getIntent need
   * an instance made with the other constructor.
   */
  ForegroundNotifier()
  {
    this.service = null;
    this.notificationManager = null;
    this.notification = null;
    this.intent = null;
  }

  private void updateRoute(StopInfo[] segments, int index)
  {
    // The array is compared by reference, so a fresh array with the same stops still rebuilds the
    // URI and PendingIntent. The array must be non-empty, because its last stop supplies the
    // content text.
    if (segments != this.routeSegments || index != this.routeIndex) {
      intent.setData(NavigationIntentUri.buildUri(segments, index));
      // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces its
      // extras instead of creating another one.
      contentIntent =
          PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      StopInfo lastStop = segments[segments.length - 1];
      contentText = RouteTextFormatter.getInstance().getDisplayName(lastStop);
      this.routeSegments = segments;
      this.routeIndex = index;
    }
  }

  private void enterForeground()
  {
    if (!foreground) {
      if (startForegroundMethod != null) {
        try {
          startForegroundMethod.invoke(service, NOTIFICATION_ID, notification);
        } catch (IllegalArgumentException exception) {
          MapsUtils.logError("Could not invoke startForeground", exception);
        } catch (IllegalAccessException exception) {
          MapsUtils.logError("Could not invoke startForeground", exception);
        } catch (InvocationTargetException exception) {
          MapsUtils.logError("Could not invoke startForeground", exception);
        }
      } else {
        service.setForeground(true);
      }
      // The flag is set after either path, even after a logged reflection failure, so repeated
      // calls do nothing until exitForeground runs.
      foreground = true;
    }
  } 

  private void exitForeground()
  {
    if (foreground) {
      if (stopForegroundMethod != null) {
        try {
          // Passing false to stopForeground leaves the notification in place, and show then
          // re-posts it under the same id.
          stopForegroundMethod.invoke(service, false);
        } catch (IllegalArgumentException exception) {
          MapsUtils.logError("Could not invoke stopForeground", exception);
        } catch (IllegalAccessException exception) {
          MapsUtils.logError("Could not invoke stopForeground", exception);
        } catch (InvocationTargetException exception) {
          MapsUtils.logError("Could not invoke stopForeground", exception);
        }
      } else {
        service.setForeground(false);
      }

      foreground = false;
    }
  }

  private void lookupForegroundMethods()
  {
    try {
      startForegroundMethod =
          Service.class.getMethod("startForeground",
                                  new Class<?>[] {Integer.TYPE, Notification.class});

      stopForegroundMethod =
          Service.class.getMethod("stopForeground",
                                  new Class<?>[] {Boolean.TYPE});

    } catch (SecurityException exception) {
      MapsUtils.logError("SecurityException in NotificationHelper", exception);
      // Both methods are cleared together, so enter and exit always use the same mechanism.
      startForegroundMethod = null;
      stopForegroundMethod = null;

    } catch (NoSuchMethodException exception) {
      MapsUtils.logQuietly("NotificationHelper", "Could not find startForeground or stopForeground method");
      startForegroundMethod = null;
      stopForegroundMethod = null;
    }
  }

  public void cancel()
  {
    notificationManager.cancel(NOTIFICATION_ID);
  }

  public void show(StopInfo[] segments, int index, CharSequence text, boolean active, boolean isFlat)
  {
    updateRoute(segments, index);

    Notification notification = this.notification;
    // The one shared Notification is changed in place, so each call overwrites the text, intent
    // and icon set by the previous call.
    notification.setLatestEventInfo(service, contentText, text, contentIntent);
    notification.icon =
        (active) ? R.drawable.stat_notify_icon
                 : R.drawable.stat_notify_icon_inactive;

    // Enter foreground upon request.
    if (isFlat) {
      // The foreground change happens before notify, so when startForeground is used the
      // notification is already attached to the service when it is re-posted.
      enterForeground();
    } else {
      exitForeground();
    }

    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  public Intent getIntent()
  {
    return intent;
  }
}
