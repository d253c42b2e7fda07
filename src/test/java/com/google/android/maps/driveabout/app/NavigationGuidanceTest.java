/*
 * Follows one navigation session from its first guidance to its step list. NavigationStart starts
 * the screen and service for the URI, marks the speech engine ready, and feeds fixes until a
 * broadcast appears. The test then checks the broadcast and spoken text and the Street View link
 * of the step. Last, it checks the options menu that switches between the step list and the
 * overview.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.maps.R;

import navigation2.RouteStep;

import java.util.Locale;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class NavigationGuidanceTest extends ServerTestBase {

  @Test
  public void fixesOnTheWayGiveTheStepsTheBroadcastAndTheSpokenAlert() throws Exception {
    NavigationActivity activity =
        NavigationStart.start("google.navigation:q=Louvre+Museum");
    ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    ShadowTextToSpeech tts = NavigationStart.ttsReady();

    // Fixes from the Eiffel Tower eastwards, until guidance speaks.
    Intent guidance = NavigationStart.drive(activity);
    assertEquals("com.google.maps.navigation.GUIDANCE_EVENT", guidance.getAction());
    assertEquals("Head toward Louvre Museum", guidance.getStringExtra("instructions"));
    assertEquals("Head toward Louvre Museum", tts.getLastSynthesizeToFileText());

    // Street view of the step looks the way the route goes: east, to the Louvre.
    activity.findViewById(R.id.details_button).performClick();
    Uri street = shadowOf(activity).getNextStartedActivity().getData();
    assertEquals("google.streetview", street.getScheme());
    // Pulls the yaw, the second value of cbp, out of the URI; a yaw between 45 and 135 degrees is
    // a heading between north-east and south-east.
    String yaw = street.toString().replaceAll(".*&cbp=1,([0-9.]+),.*", "$1");
    assertTrue(yaw, Float.parseFloat(yaw) > 45 && Float.parseFloat(yaw) < 135);

    // With a route the menu offers the overview; the step list shows the steps.
    Menu menu = new RoboMenu(activity);
    // Creates and then prepares the menu, in the order the framework uses, so the overview item's
    // visibility reflects that a route exists.
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.options_overview_button).isVisible());
    activity.onOptionsItemSelected(menu.findItem(R.id.options_step_button));
    // Idling the main looper lets the posted view change apply before visibility is read.
    shadowOf(Looper.getMainLooper()).idle();
    ListView steps = (ListView) activity.findViewById(R.id.directions_list);
    assertEquals(View.VISIBLE, steps.getVisibility());
    // The adapter's last row is the arrival step.
    RouteStep last = (RouteStep) steps.getAdapter().getItem(steps.getAdapter().getCount() - 1);
    assertEquals("Arrive at Louvre Museum", last.getText().toString());
    activity.onOptionsItemSelected(menu.findItem(R.id.options_overview_button));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(steps.getVisibility() == View.VISIBLE);
  }
}
