/*
 * Checks that on a fresh start, with the first-run screen still active, the help menu item starts
 * a VIEW intent for the topic URL that HelpPageController gives.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ui3.HelpPageController;
import app.ui3.WhatsNewScreen;
import app.ui4.SettingsKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends ServerTestBase {

  @Test
  public void helpOpensItsPageOverTheFirstRunScreen() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    // A start with no URI leaves the first-run screen active, and the pick must work over it.
    assertTrue(activity.getState().getMapController().getActiveScreen() instanceof WhatsNewScreen);
    MapStart.pick(activity, SettingsKeys.setting45);
    Intent help = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, help.getAction());
    assertEquals(HelpPageController.getTopicUrl(), help.getDataString());
  }
}
