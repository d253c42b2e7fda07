/*
 * Opens the marker details screen directly, with no map screen before it, using the extras the
 * navigation map sends for a layer item. It then checks that the screen loads and shows the
 * place's name and address.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.apps.maps.R;
import com.google.android.maps.MapStart;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkerDetailsTest extends ServerTestBase {

  @Test
  public void markerDetailsInAFreshProcessShowThePlace() throws Exception {
    // As ItemDetailsLauncher sends it for a layer item on the navigation map.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkerDetailsActivity.class);
    intent.putExtra("com.google.android.maps.driveabout.LAYER_ID", "lyrs");
    intent.putExtra("com.google.android.maps.driveabout.SERVER_ID", "105");
    // The point is given in millionths of a degree, here 48.865140 and 2.347080.
    intent.putExtra("com.google.android.maps.driveabout.LAT_E6", 48865140);
    intent.putExtra("com.google.android.maps.driveabout.LNG_E6", 2347080);
    MarkerDetailsActivity activity =
        Robolectric.buildActivity(MarkerDetailsActivity.class, intent).setup().get();
    TextView title = (TextView) activity.findViewById(R.id.header_title);
    // The title starts empty and is filled only once the place's details arrive, so the test idles
    // up to 100 times until it has any text.
    for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
      MapStart.idle(1);
    }
    assertEquals("Pizza Roma", title.getText().toString());
    assertEquals("40 Rue Montorgueil\n75002 Paris",
        ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
  }
}
