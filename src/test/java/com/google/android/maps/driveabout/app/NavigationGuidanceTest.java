package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.maps.R;

import navigation2.RouteStep;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationGuidanceTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void fixesOnTheWayGiveTheStepsTheBroadcastAndTheSpokenAlert() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    // GPS on, as the settings list it.
    Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps");
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("google.navigation:q=Louvre+Museum"));
    NavigationActivity activity =
        Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    // The service that the activity starts and binds.
    ServiceController service = Robolectric.buildService(NavigationService.class,
        new Intent(intent).setClass(activity, NavigationService.class)).create();
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(activity, NavigationService.class),
        ((NavigationService) service.get()).onBind(null));
    shadowOf(Looper.getMainLooper()).idle();
    activity.getWindow().getDecorView().draw(
        new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 1);
    ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    ShadowTextToSpeech tts = (ShadowTextToSpeech) Shadow.extract(
        ShadowTextToSpeech.getLastTextToSpeechInstance());
    tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

    // Fixes from the Eiffel Tower eastwards, until guidance speaks.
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
    assertEquals("com.google.maps.navigation.GUIDANCE_EVENT", guidance.getAction());
    assertEquals("Head toward Louvre Museum", guidance.getStringExtra("instructions"));
    assertEquals("Head toward Louvre Museum", tts.getLastSynthesizeToFileText());

    // Street view of the step looks the way the route goes: east, to the Louvre.
    activity.findViewById(R.id.details_button).performClick();
    Uri street = shadowOf(activity).getNextStartedActivity().getData();
    assertEquals("google.streetview", street.getScheme());
    String yaw = street.toString().replaceAll(".*&cbp=1,([0-9.]+),.*", "$1");
    assertTrue(yaw, Float.parseFloat(yaw) > 45 && Float.parseFloat(yaw) < 135);

    // With a route the menu offers the overview; the step list shows the steps.
    Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.options_overview_button).isVisible());
    activity.onOptionsItemSelected(menu.findItem(R.id.options_step_button));
    shadowOf(Looper.getMainLooper()).idle();
    ListView steps = (ListView) activity.findViewById(R.id.directions_list);
    assertEquals(View.VISIBLE, steps.getVisibility());
    RouteStep last = (RouteStep) steps.getAdapter().getItem(steps.getAdapter().getCount() - 1);
    assertEquals("Arrive at Louvre Museum", last.getText().toString());
    activity.onOptionsItemSelected(menu.findItem(R.id.options_overview_button));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(steps.getVisibility() == View.VISIBLE);
  }
}
