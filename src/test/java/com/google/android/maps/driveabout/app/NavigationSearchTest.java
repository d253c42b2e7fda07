/*
 * Checks that a search started while navigating hands the route ahead on to the map. The test
 * drives until the controller has a step and then starts a search with an empty bundle. It then
 * builds SearchActivity with that bundle as app data and reads the routePolyline bytes from the
 * intent the search forwards.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;

import com.google.android.maps.ServerTestBase;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationSearchTest extends ServerTestBase {

  @Test
  public void searchWhileNavigatingCarriesTheRoute() throws Exception {
    NavigationActivity activity =
        NavigationStart.start("google.navigation:q=Louvre+Museum");
    NavigationController controller = activity.navigationService.guidance;
    // On the way from the Eiffel Tower to the Louvre.
    for (int i = 0; i < 10 && controller.getStepAtDistance(-1) == null; i++) {
      NavigationStart.fix(activity, 48.858370 + 0.0001 * i, 2.294481 + 0.0014 * i);
    }

    // The search asked for while navigating, as the search screen hands it on to the map.
    Bundle data = new Bundle();
    activity.startSearch("", false, data, false);
    SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
        new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cafe")
            .putExtra(SearchManager.APP_DATA, data)).setup().get();
    Intent forwarded = shadowOf(search).getNextStartedActivity();
    byte[] route = forwarded.getBundleExtra(SearchManager.APP_DATA).getByteArray("routePolyline");
    assertNotNull(route);
    // the route ahead ends at the Louvre
    ProtoMessage line = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
    line.parse(new ByteArrayInputStream(route));
    // Field 3 of the shape message holds a message whose field 6 carries the points as bytes.
    byte[] points = line.getMessage(3).getBytes(6);
    // The last 8 bytes are the final point, read as two big-endian ints: latitude, then longitude,
    // in millionths of a degree and within 10 of the Louvre.
    ByteBuffer end = ByteBuffer.wrap(points, points.length - 8, 8);
    assertEquals(48860611, end.getInt(), 10);
    assertEquals(2337644, end.getInt(), 10);
  }
}
