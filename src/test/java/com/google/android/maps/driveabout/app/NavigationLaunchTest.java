/*
 * Opens the navigation screen from a latitude-longitude link with GPS not enabled in the settings.
 * It checks that the screen prompts for GPS and still starts NavigationService, with a URI that
 * parses back to the same destination.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import app.geo.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationLaunchTest {

  @Test
  public void navigationIntentStartsTheServiceWithTheDestination() {
    NavigationActivity activity = NavigationStart.open("google.navigation:ll=37.5,-122.5");
    shadowOf(Looper.getMainLooper()).idle();
    // Robolectric has no surface to draw on; draw the window once as the screen would.
    activity.getWindow().getDecorView().draw(
        new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    shadowOf(Looper.getMainLooper()).idle();
    // GPS is off: the prompt asks for it.
    assertEquals("GPS is off",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

    // Robolectric records started services rather than running them, so the next started service
    // is the intent the screen sent.
    Intent started = shadowOf(activity).getNextStartedService();
    assertNotNull(started);
    assertEquals(NavigationService.class.getName(), started.getComponent().getClassName());
    NavigationIntentUri uri = new NavigationIntentUri(started.getDataString());
    assertTrue(uri.parse());
    // The link's 37.5,-122.5 becomes 37500000, -122500000 in millionths of a degree.
    assertEquals(new GeoPoint(37500000, -122500000), uri.getDestination().getPoint());
  }
}
