package com.google.googlenav.friend.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import app.core.AppContext;
import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.LocationReport;
import app.net.BaseRequest;
import app.net.RequestListener;

import com.google.android.maps.MapStart;
import com.google.googlenav.android.AndroidGmmDelegate;

import java.util.Collections;
import java.util.Vector;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationFriendServiceTest extends ServerTestBase {

  /**
   * The user signed in and accepted the location terms in an earlier run, and the system wakes the
   * service while Maps runs in the background. Returns a fresh network fix.
   */
  private static Location signedInInTheBackground(Application app) {
    app.getSharedPreferences("login_helper", Context.MODE_PRIVATE).edit()
        .putString("auth_token", "token").commit();
    AndroidGmmDelegate.initServices(app);
    AbstractLocationSetting.writeFlag(true, "TERMS_ACCEPTED_SETTING");
    RunningAppProcessInfo maps = new RunningAppProcessInfo();
    maps.processName = "com.google.android.apps.maps";
    maps.importance = RunningAppProcessInfo.IMPORTANCE_SERVICE;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(Collections.singletonList(maps));
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(37.422);
    fix.setLongitude(-122.084);
    fix.setAccuracy(50);
    fix.setTime(AppContext.getInstance().getClock().now());
    return fix;
  }

  @Test
  public void networkFixIsSentToTheServerAndTheServiceStops() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // As LocationManager delivers a network fix through requestNetworkUpdates' PendingIntent.
    Location fix = signedInInTheBackground(app);
    Intent intent = new Intent(app, LocationFriendService.class);
    intent.putExtra(LocationManager.KEY_LOCATION_CHANGED, fix);

    ServiceController controller = Robolectric.buildService(LocationFriendService.class, intent);
    LocationFriendService service = (LocationFriendService) controller.create().get();
    final Vector sent = new Vector();
    // The bus outlives the service in the process; the service sends its batch while it starts.
    AndroidGmmDelegate.createSession().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        sent.addElement(request);
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    controller.startCommand(0, 1);
    for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
      MapStart.idle(1);
    }
    boolean cacheRequestSent = false;
    for (int i = 0; i < sent.size(); i++) {
      cacheRequestSent |= sent.elementAt(i) instanceof LocationReport;
    }
    assertTrue("requests sent: " + sent, cacheRequestSent);
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertEquals(false, service.locationPending);
  }

  @Test
  public void restartWithoutIntentReportsTheLastKnownFix() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Location fix = signedInInTheBackground(app);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

    // The system restarts the killed service and starts it again with no intent.
    LocationFriendService service =
        (LocationFriendService) Robolectric.buildService(LocationFriendService.class).create().get();
    service.onStart(null, 1);
    // The last known fix is on its way to the server.
    assertTrue(service.locationPending);
  }
}
