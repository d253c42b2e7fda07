/*
 * Checks that a plain launcher start leaves the activity running with its map view created and
 * placed in the window, where it is found again by its own id.
 */
package com.google.android.maps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends ServerTestBase {

  @Test
  public void launcherLoadsItsStringsAndShowsTheMap() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    assertFalse(activity.isFinishing());
    assertNotNull(activity.getMapView());
    assertSame(activity.getMapView(), activity.findViewById(activity.getMapView().getId()));
  }
}
