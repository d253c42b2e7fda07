package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;

import com.google.android.apps.maps.R;
import com.google.android.maps.ServerTestBase;
import com.google.android.maps.driveabout.vector.MapCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationStepPreviewTest extends ServerTestBase {

  @Test
  public void aStepShownOnTheMapWhileHeadingUpFacesAlongTheRoad() throws Exception {
    NavigationActivity activity = NavigationStart.start("google.navigation:q=Siegestor");
    // Heading north-north-east up Ludwigstrasse from Odeonsplatz; then the step is shown.
    for (int i = 0; i < 3; i++) {
      NavigationStart.fix(activity, 48.1427 + 0.00012016 * i, 11.5775 + 0.00005633 * i, 17);
    }
    activity.findViewById(R.id.step_indicator_1).performClick();
    NavigationStart.fix(activity, 48.1427 + 0.00012016 * 3, 11.5775 + 0.00005633 * 3, 17);

    // A frame, as the render thread draws it, takes the camera to where the step put it.
    MapViewState map = activity.navigationService.getActivityBridge().dataModel.getMapController();
    map.getPriority(new MapCamera(map.getViewState(), 320, 470, 1));
    assertEquals(17, map.getViewState().getBearing(), 3);
  }
}
