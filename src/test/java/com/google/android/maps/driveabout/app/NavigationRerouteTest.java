package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.dataservice.DataRequestDispatcher;
import app.net.BaseRequest;
import app.net.RequestListener;

import com.google.android.maps.MapStart;
import com.google.android.maps.ServerTestBase;

import java.util.List;
import java.util.Vector;

import navigation2.DirectionsRequest;
import navigation2.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationRerouteTest extends ServerTestBase {

  @Test
  public void turningOffTheRouteAsksForOneNewRoute() throws Exception {
    NavigationActivity activity =
        NavigationStart.start("google.navigation:q=Notre-Dame+Cathedral");
    final Vector routes = new Vector();
    ((DataRequestDispatcher) DataRequestDispatcher.getInstance()).addListener(
        new RequestListener() {
          public void onComplete(BaseRequest request) {
            if (request instanceof DirectionsRequest) {
              routes.addElement(request);
            }
          }

          public void onError(int cause, boolean wasRepeated) {
          }
        });
    List broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();

    // From the Louvre along the route (the road to Notre-Dame) to the quai (place 108)...
    for (int i = 0; i <= 18; i++) {
      NavigationStart.fix(activity, 48.860611 - 0.0000637 * i, 2.337644 + 0.0001022 * i, 133);
    }
    NavigationController controller = activity.navigationService.guidance;
    Trip route = controller.getTrip();
    int told = broadcasts.size();
    // ...then off it, north on the road to place 109, and on along its road to Notre-Dame.
    for (int i = 1; i <= 8; i++) {
      NavigationStart.fix(activity, 48.859465 + 0.00009 * i, 2.339483 + 0.0000094 * i, 4);
      // the first fix off the route asks for a new one, shown before the next fix a second later
      for (int j = 0; j < 50 && i == 1 && controller.getTrip() == route; j++) {
        MapStart.idle(1);
      }
    }
    for (int i = 1; i <= 6; i++) {
      NavigationStart.fix(activity, 48.860185 - 0.0000656 * i, 2.339558 + 0.000094 * i, 137);
    }
    // the route to Notre-Dame and one new route, whose instruction, at the fix that asked for
    // it, is passed untold
    assertEquals(2, routes.size());
    assertEquals(told, broadcasts.size());
    assertEquals("Head toward Notre-Dame Cathedral",
        controller.getTrip().getStop(0).getText().toString());
  }
}
