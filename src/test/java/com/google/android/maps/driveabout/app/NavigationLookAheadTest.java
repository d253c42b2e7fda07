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
public class NavigationLookAheadTest extends ServerTestBase {

  @Test
  public void theLookAheadPointIsPassedWithoutAStep() throws Exception {
    NavigationActivity activity =
        NavigationStart.start("google.navigation:q=Kiosque+Coligny");
    NavigationController controller = activity.navigationService.guidance;
    List broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();

    // From the Louvre along its road (the route asked through a point ahead on it) to the quai
    // (place 108), then north on the road that ends at the kiosque, which asks for a new route
    // through a point ahead that is the road's end; then staying at the kiosque.
    for (int i = 0; i <= 40 && !controller.isArrived(); i++) {
      int k = Math.max(0, Math.min(i - 18, 8));
      NavigationStart.fix(activity, 48.860611 - 0.0000637 * Math.min(i, 18) + 0.00009 * k,
          2.337644 + 0.0001022 * Math.min(i, 18) + 0.0000094 * k, i <= 18 ? 133 : 4);
    }
    assertEquals("Head toward Kiosque Coligny",
        ((Intent) broadcasts.get(0)).getStringExtra("instructions"));
    assertTrue(controller.isArrived());
  }
}
