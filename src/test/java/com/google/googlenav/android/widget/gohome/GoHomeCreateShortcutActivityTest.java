/*
 * Checks the activity that builds a directions shortcut. Create stays disabled until a name and a
 * destination are filled in, either typed or passed as launch extras. Pressing Create finishes
 * with RESULT_OK and a result holding the trimmed name, an icon, and a view intent for
 * MapsActivity. That intent's URI carries the destination and the travel mode.
 */
package com.google.googlenav.android.widget.gohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.apps.maps.R;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoHomeCreateShortcutActivityTest extends ServerTestBase {

  @Test
  public void createsAShortcutToTheTypedDestination() throws Exception {
    Intent launch = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    GoHomeCreateShortcutActivity activity =
        Robolectric.buildActivity(GoHomeCreateShortcutActivity.class, launch).setup().get();
    TextView create = (TextView) activity.findViewById(R.id.create_shortcut);
    // Nothing has been typed yet, so Create starts disabled.
    assertFalse(create.isEnabled());

    ((TextView) activity.findViewById(R.id.shortcut_create_name_textview)).setText(" Home ");
    ((TextView) activity.findViewById(R.id.shortcut_create_directions_destination_textview))
        .setText("1 Main St");
    // Choosing walking sets the mode that comes out as dirflg=w in the shortcut's URI.
    activity.findViewById(R.id.mode_walking).performClick();
    assertTrue(create.isEnabled());
    create.performClick();

    assertTrue(activity.isFinishing());
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    Intent result = shadow.getResultIntent();
    // The name was typed with spaces around it, and the result holds it trimmed to "Home".
    assertEquals("Home", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    Intent target = (Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    assertEquals(Intent.ACTION_VIEW, target.getAction());
    assertEquals("com.google.android.maps.MapsActivity", target.getComponent().getClassName());
    Uri uri = target.getData();
    // The destination travels in the daddr query parameter of the target intent's data URI.
    assertEquals("1 Main St", uri.getQueryParameter("daddr"));
    assertEquals("w", uri.getQueryParameter("dirflg"));
  }

  @Test
  public void prefilledNameAndDestinationEnableCreate() throws Exception {
    Intent launch = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    // The name and destination extras fill both fields at start, so Create is enabled without any
    // typing.
    launch.putExtra("name", "Home");
    launch.putExtra("destination", "1 Main St");
    GoHomeCreateShortcutActivity activity =
        Robolectric.buildActivity(GoHomeCreateShortcutActivity.class, launch).setup().get();
    assertTrue(activity.findViewById(R.id.create_shortcut).isEnabled());
  }
}
