/*
 * Writes a favourite into hotkey storage before any starring state exists, then starts the app
 * signed in. It picks the starred places command and checks that the starred dialog shows that
 * favourite.
 */
package com.google.android.maps;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import app.geo.GeoPoint;
import app.io.Storage;
import app.model.Route;
import app.ui4.SettingsKeys;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class StarImportTest extends ServerTestBase {

  @Test
  public void starredListShowsTheFavoriteKeptBeforeStarring() throws Exception {
    // a favorite in hotkey slot 0, and no starring state yet
    Storage storage = new Storage(RuntimeEnvironment.getApplication());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The HOTKEYS record is a short followed by a UTF string.
    out.writeShort(1029);
    out.writeUTF("0");
    storage.write(bytes.toByteArray(), "HOTKEYS");
    // Empties the buffer so HOTKEYS0 holds only the slot record; out keeps writing into the same
    // buffer.
    bytes.reset();
    out.writeByte(3);
    out.writeUTF("Louvre Museum");
    // A route at 48.860611, 2.337644 in microdegrees, written with its size after the byte and
    // name.
    new Route(new GeoPoint(48860611, 2337644), "Louvre Museum", (byte) 6).getProto()
        .writeWithSizeTo(out);
    storage.write(bytes.toByteArray(), "HOTKEYS0");

    // The account is set before the activity starts, so that signIn uses it.
    System.setProperty("maps.account", "anna@example.com");
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    MapStart.signIn(activity);
    MapStart.pick(activity, SettingsKeys.setting40);
    MapStart.idle(10);
    Dialog starred = ShadowDialog.getLatestDialog();
    assertTrue(starred.isShowing());
    // The imported favourite shows anywhere in the dialog's view tree.
    assertTrue(MapStart.shows(starred.getWindow().getDecorView(), "Louvre Museum"));
  }
}
