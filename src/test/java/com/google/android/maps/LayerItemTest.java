/*
 * Opens a layer-item details link and checks that the top layer's current Route expands with the
 * label, labels and id the server sends. It also checks that the map centres on the link's point.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.browser2.AbstractItemPanel;
import app.model.Route;
import app.ui4.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LayerItemTest extends ServerTestBase {

  @Test
  public void layerItemLinkOpensTheFeatureWithItsDetails() throws Exception {
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    // as navigation sends it for a marker of a layer: layer, feature, point, title
    MapStart.view(controller,
        "google.layeritemdetails:paris,101,48.85837,2.294481,Eiffel%20Tower");
    MapController map = activity.getState().getMapController();
    AbstractItemPanel layer = map.getMapDisplay().getTopLayer();
    // The item stays collapsed until the details arrive; the top layer is read again each step in
    // case it was replaced, for up to 100 steps.
    for (int i = 0; i < 100 && ((Route) layer.getCurrentItem()).isCollapsed(); i++) {
      MapStart.idle(1);
      layer = map.getMapDisplay().getTopLayer();
    }
    Route place = (Route) layer.getCurrentItem();
    assertFalse(place.isCollapsed());
    assertEquals("Eiffel Tower", place.getLabel());
    assertEquals("5 Avenue Anatole France, 75007 Paris", place.getLabels());
    assertEquals("+33 1 00 00 01 01", place.getRouteId());
    // The link's latitude 48.85837 in micro-degrees is 48858370.
    assertEquals(48858370, map.getMapView().getCenter().getLatitude());
  }
}
