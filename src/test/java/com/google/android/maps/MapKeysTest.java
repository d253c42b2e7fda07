/*
 * Drives a two-result pizza search with keys. Key 6 moves the selection to the second result,
 * centre opens its place card, back closes the card, and star opens the starred list as an
 * EntryListPage shown in a dialog. The test runs with the RealTabHost shadows in place.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import app.browser2.AbstractItemPanel;
import app.ui3.EntryListPage;
import app.ui4.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MapKeysTest extends ServerTestBase {

  @Test
  public void keysStepTheResultsOpenThePlaceCardAndTheStarredList() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.results(
        "http://maps.google.com/maps?q=pizza&sll=48.86,2.33&sspn=0.05,0.05", 2).get();
    MapController map = activity.getState().getMapController();
    AbstractItemPanel results = map.getMapDisplay().getTopLayer();
    View mapView = activity.getMapView();
    // the next key of the results, '6'
    MapStart.key(mapView, KeyEvent.KEYCODE_6, true);
    // Index 1 is the second result; the search leaves the selection at index 0.
    assertEquals(1, results.getModel().getIndex());
    MapStart.key(mapView, KeyEvent.KEYCODE_DPAD_CENTER, true);
    Dialog card = ShadowDialog.getLatestDialog();
    assertTrue(card.isShowing());
    // shows matches a text prefix, and only in a view that is shown.
    assertTrue(MapStart.shows(card.getWindow().getDecorView(), "Pizza Cler"));
    // back closes the card; '*' opens the starred list, as the starred places item does
    MapStart.back();
    MapStart.key(mapView, KeyEvent.KEYCODE_STAR, true);
    assertTrue(map.getActiveScreen() instanceof EntryListPage);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
