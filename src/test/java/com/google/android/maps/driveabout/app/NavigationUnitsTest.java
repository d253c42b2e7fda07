/*
 * Starts navigation to a fixed destination, drives it, and checks that the first status
 * notification gives the distance to the next step in kilometres. start must run before drive,
 * because drive acts on the activity that start returns.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationUnitsTest extends ServerTestBase {

  @Test
  public void metricGuidanceGivesMetricUnits() throws Exception {
    NavigationActivity activity =
        NavigationStart.start("google.navigation:q=Louvre+Museum");
    NavigationStart.drive(activity);
    NotificationManager notifications =
        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // The measurement system is metric: the distance to the next step is in kilometres.
    Notification status = (Notification) shadowOf(notifications).getAllNotifications().get(0);
    String text = status.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    // The pattern wants digits and dots followed by " km, ", so a text such as "In 1.2 km, turn
    // left" passes. A figure in any other unit fails. The text is also the failure message, so a
    // mismatch shows what was actually shown.
    assertTrue(text, text.matches("In [0-9.]+ km, .*"));
  }
}
