/*
 * Opens a maps link that asks for navigation and checks that it starts an activity with a
 * google.navigation URI while the screen factory's table stays inactive.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ui3.ScreenFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationLinkTest extends ServerTestBase {

  @Test
  public void navigationLinkStartsNavigationWithoutTheForm() throws Exception {
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    ScreenFactory screens = activity.getState().getMapController().getNavigator().getControllers();
    MapStart.view(controller, "http://maps.google.com/maps?nav=1&daddr=louvre");
    MapStart.idle(10);
    Intent started = shadowOf(activity).getNextStartedActivity();
    // Started intents with no data URI are skipped to reach the navigation one; if none carries
    // data, started ends as null and the next assertion throws.
    while (started != null && started.getData() == null) {
      started = shadowOf(activity).getNextStartedActivity();
    }
    assertEquals("google.navigation", started.getData().getScheme());
    assertFalse(screens.isTableActive());
  }
}
