/*
 * Drives north past a waypoint to the destination and counts the broadcasts whose instruction is
 * "Head toward Siegestor". It checks that this step is told exactly once, that it is told south of
 * the stop, and that the drive ends in arrival.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.maps.ServerTestBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationStepTest extends ServerTestBase {

  @Test
  public void theStepAtAStopOnTheWayIsToldOnceBeforeTheStop() throws Exception {
    NavigationActivity activity = NavigationStart.start(
        "google.navigation:q=Siegestor&altvia=48.147500,11.579750");
    NavigationController controller = activity.navigationService.guidance;
    List broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();

    // From Odeonsplatz north along Ludwigstrasse, 14 m a second, past the stop (Ludwigskirche,
    // some 560 m on) to Siegestor; the fixes at which the stop's step is told.
    int told = 0;
    double toldAt = 0;
    // Each fix moves 0.00012016 degrees north and 0.00005633 east; there are at most 91 fixes, and
    // the loop stops once the controller reports arrival.
    for (int i = 0; i <= 90 && !controller.isArrived(); i++) {
      int before = broadcasts.size();
      double latitude = 48.1427 + 0.00012016 * i;
      NavigationStart.fix(activity, latitude, 11.5775 + 0.00005633 * i, 17);
      // Only the broadcasts added by this fix are scanned, so none is counted twice.
      for (int j = before; j < broadcasts.size(); j++) {
        if ("Head toward Siegestor".equals(
            ((Intent) broadcasts.get(j)).getStringExtra("instructions"))) {
          told++;
          toldAt = latitude;
        }
      }
    }
    assertEquals(1, told);
    // 48.1475 is the waypoint's latitude in the URI, so the step must be told before the stop is
    // reached.
    assertTrue(toldAt < 48.1475);
    assertTrue(controller.isArrived());
  }
}
