/*
 * Opens a search link with one result, gives a fix, and opens the selected place's card with the
 * centre key. It then clicks two card rows: action 3 must start a call to the place's number, and
 * action 603 must open a directions wizard ending at the place.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import app.model.RouteDirections;
import app.ui3.DirectionsWizard;
import app.ui4.MapController;

import com.google.android.apps.maps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PlaceCardTest extends ServerTestBase {

  /** Clicks the row of the open place card that runs the action. */
  private static void clickRow(int action) throws Exception {
    // Clicks the card list's row for the action, then idles so that its effect, such as an
    // activity start or a new screen, has happened.
    MapStart.row(R.id.listview, action, true);
    MapStart.idle(5);
  }

  @Test
  public void placeCardCallsThePlaceAndOpensTheDirectionsToIt() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.results(
        "http://maps.google.com/maps?q=pizza+roma&sll=48.86,2.33&sspn=0.05,0.05", 1).get();
    MapController map = activity.getState().getMapController();
    // the directions form starts from the device's fix
    MapStart.fix(activity, 48.8584, 2.2945, 10);
    // the centre key opens the card of the place that the search selected
    MapStart.key(activity.getMapView(), KeyEvent.KEYCODE_DPAD_CENTER, false);
    clickRow(3);
    Intent call = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    // The tel: URI's scheme-specific part is the number, with no scheme prefix.
    assertEquals("+33100000105", call.getData().getSchemeSpecificPart());
    clickRow(603);
    // The active screen must now be a DirectionsWizard; the cast fails otherwise.
    RouteDirections directions = ((DirectionsWizard) map.getActiveScreen()).getRequest();
    // The tail of the request is its destination: the place of the card.
    assertEquals("Pizza Roma", directions.getTail().getName());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
