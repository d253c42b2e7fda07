package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.maps.MapsActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationAfterMapTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void navigationAfterTheMapScreenGuides() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    // The map screen first, in the same process: its delegate serves the application.
    MapsActivity map = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && map.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps");
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("google.navigation:q=Louvre+Museum"));
    NavigationActivity activity =
        Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    ServiceController service = Robolectric.buildService(NavigationService.class,
        new Intent(intent).setClass(activity, NavigationService.class)).create();
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(activity, NavigationService.class),
        ((NavigationService) service.get()).onBind(null));
    shadowOf(Looper.getMainLooper()).idle();
    activity.getWindow().getDecorView().draw(
        new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 1);

    LocationManager locations =
        (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    List broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
    for (int i = 0; i < 100 && broadcasts.isEmpty(); i++) {
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(48.8584);
      fix.setLongitude(2.2945 + i * 0.0002);
      fix.setAccuracy(5);
      fix.setSpeed(10);
      fix.setTime(System.currentTimeMillis());
      fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
      shadowOf(locations).simulateLocation(fix);
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Intent guidance = (Intent) broadcasts.get(0);
    assertEquals("Head toward Louvre Museum", guidance.getStringExtra("instructions"));
    // The map screen keeps its state.
    assertNotNull(map.getState().getMapController());
  }
}
