/*
 * Checks that a directions link with only a destination opens the directions form, filled with
 * that destination and focused on the empty start field, without any route being shown.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import app.ui3.ScreenFactory;

import com.google.android.apps.maps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DirectionLinksTest extends ServerTestBase {

  @Test
  public void linkWithOnlyAnEndOpensTheFormAtTheMissingStart() throws Exception {
    ActivityController controller = MapStart.start(null);
    ScreenFactory screens = ((MapsActivity) controller.get()).getState().getMapController()
        .getNavigator().getControllers();
    MapStart.view(controller, "http://maps.google.com/maps?daddr=louvre");
    MapStart.idle(10);
    // The form's table screen becomes active instead of a route lookup starting.
    assertTrue(screens.isTableActive());
    Dialog form = ShadowDialog.getLatestDialog();
    assertTrue(form.isShowing());
    // The daddr text goes into the location_text field of the latest dialog.
    assertEquals("louvre", ((TextView) form.findViewById(R.id.location_text)).getText().toString());
    assertTrue(form.findViewById(R.id.location_hint).isFocused());
    // With no start, no route is requested, so the info panel has none.
    assertNull(screens.getInfoPanel().getCurrentRoute());
  }
}
