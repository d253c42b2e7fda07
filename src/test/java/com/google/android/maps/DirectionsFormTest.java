/*
 * Checks the directions form from end to end. The form is opened from the menu, both ends are
 * typed, Go is pressed, and the test waits until the info panel holds the route the server
 * returned, with its two steps.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import app.model.RouteDirections;
import app.model.RouteItem;
import app.ui3.ScreenFactory;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import com.google.googlenav.ui.view.android.RouteEditDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DirectionsFormTest extends ServerTestBase {

  @Test
  public void goOnTheDirectionsFormSendsTheTypedEnds() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    // Goes back from the start screen before picking the directions command setting30.
    MapStart.back();
    MapStart.idle(1);
    MapStart.pick(activity, SettingsKeys.setting30);
    MapStart.idle(3);
    Dialog form = ShadowDialog.getLatestDialog();
    assertTrue(form instanceof RouteEditDialog);
    // The search button must be visible on the form before it is clicked.
    assertTrue(form.findViewById(R.id.search).isShown());
    ((TextView) form.findViewById(R.id.location_hint)).setText("Eiffel Tower");
    ((TextView) form.findViewById(R.id.location_text)).setText("Louvre Museum");
    form.findViewById(R.id.search).performClick();
    // The clicked search must lead to a result from waitFor(28) before the route is checked.
    assertNotNull(MapStart.waitFor(28));
    ScreenFactory screens = activity.getState().getMapController().getNavigator().getControllers();
    // The route arrives asynchronously, so the main looper is run up to 100 times until the info
    // panel has one.
    for (int i = 0; i < 100 && screens.getInfoPanel().getCurrentRoute() == null; i++) {
      MapStart.idle(1);
    }
    RouteDirections route = screens.getInfoPanel().getCurrentRoute();
    // A successful search closes the form.
    assertFalse(form.isShowing());
    assertEquals("Eiffel Tower", route.getHead().getQuery());
    assertEquals(2, route.getCount());
    assertEquals("Head toward Louvre Museum", ((RouteItem) route.getItem(0)).getLabel());
    assertEquals("Arrive at Louvre Museum", ((RouteItem) route.getItem(1)).getLabel());
  }
}
