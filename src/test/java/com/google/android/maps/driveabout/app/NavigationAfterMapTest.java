package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.android.maps.MapStart;
import com.google.android.maps.MapsActivity;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationAfterMapTest extends ServerTestBase {

  @Test
  public void navigationAfterTheMapScreenGuides() throws Exception {
    // The map screen first, in the same process: its delegate serves the application.
    MapsActivity map = (MapsActivity) MapStart.start(null).get();
    Intent guidance = NavigationStart.drive(
        NavigationStart.start("google.navigation:q=Louvre+Museum"));
    assertEquals("Head toward Louvre Museum", guidance.getStringExtra("instructions"));
    // The map screen keeps its state.
    assertNotNull(map.getState().getMapController());
  }
}
