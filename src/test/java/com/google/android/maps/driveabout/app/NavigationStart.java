package com.google.android.maps.driveabout.app;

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
import android.speech.tts.TextToSpeech;

import com.google.android.maps.MapStart;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * How the navigation tests start: the navigation screen of a link with its disclaimer accepted,
 * the NavigationService that it starts bound to it, its speech engine and the GPS fixes on the way.
 */
final class NavigationStart {

  private NavigationStart() {
  }

  /** Opens the navigation screen by the VIEW intent of the URI and accepts the disclaimer. */
  static NavigationActivity open(String uri) {
    NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    return activity;
  }

  /** Creates the service of the screen's intent, binds it to the screen and draws the screen. */
  static ServiceController bind(NavigationActivity activity) {
    ServiceController service = Robolectric.buildService(NavigationService.class,
        new Intent(activity.getIntent()).setClass(activity, NavigationService.class)).create();
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(activity, NavigationService.class),
        ((NavigationService) service.get()).onBind(null));
    shadowOf(Looper.getMainLooper()).idle();
    activity.getWindow().getDecorView().draw(
        new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    return service;
  }

  /**
   * With GPS on, as the settings list it, navigates to the URI: the screen opens, binds its
   * service and starts it as it asks.
   */
  static NavigationActivity start(String uri) {
    Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps");
    NavigationActivity activity = open(uri);
    bind(activity).withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 1);
    return activity;
  }

  /** Tells the last speech engine that it is ready; its shadow. */
  static ShadowTextToSpeech ttsReady() {
    ShadowTextToSpeech tts = (ShadowTextToSpeech) Shadow.extract(
        ShadowTextToSpeech.getLastTextToSpeechInstance());
    tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    return tts;
  }

  /** A second after the last, a GPS fix at the point (moving at 10 m/s), and time to take it. */
  static void fix(NavigationActivity activity, double latitude, double longitude)
      throws Exception {
    fix(activity, latitude, longitude, Float.NaN);
  }

  /** The fix at the point, moving towards the bearing in degrees (none for NaN). */
  static void fix(NavigationActivity activity, double latitude, double longitude, float bearing)
      throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    if (!Float.isNaN(bearing)) {
      fix.setBearing(bearing);
    }
    fix.setAccuracy(5);
    fix.setSpeed(10);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
        .simulateLocation(fix);
    MapStart.idle(1);
  }

  /** Fixes from the Eiffel Tower eastwards, until guidance is broadcast; its first broadcast. */
  static Intent drive(NavigationActivity activity) throws Exception {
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
      MapStart.idle(1);
    }
    return (Intent) broadcasts.get(0);
  }
}
