package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import app.browser2.FriendsLayer;
import app.locationhistory.AbstractLocationSetting;
import app.model.ListSelection;
import app.model.Route;
import app.ui4.MapController;

import com.google.googlenav.android.AndroidLoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class NewFriendsTest {

  private MapsServer server;

  /** The device's service settings, with the friend finder on. */
  public static class DeviceSettings extends ContentProvider {
    public boolean onCreate() {
      return true;
    }

    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"name", "value"});
      cursor.addRow(new Object[] {"maps_enable_friend_finder", new Integer(1)});
      return cursor;
    }

    public String getType(Uri uri) {
      return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    public int delete(Uri uri, String where, String[] args) {
      return 0;
    }

    public int update(Uri uri, ContentValues values, String where, String[] args) {
      return 0;
    }
  }

  @After
  public void stop() {
    server.stop();
  }

  private static int progressShown() {
    List dialogs = ShadowDialog.getShownDialogs();
    int showing = 0;
    for (int i = 0; i < dialogs.size(); i++) {
      Dialog dialog = (Dialog) dialogs.get(i);
      if (dialog instanceof ProgressDialog && dialog.isShowing()) {
        showing++;
      }
    }
    return showing;
  }

  @Test
  public void newFriendsShowTheFriendsLayerWithTheServersFriends() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    System.setProperty("maps.account", "anna@example.com");
    ShadowContentResolver.registerProviderInternal("settings", new DeviceSettings());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // back closes the first-run screen, which starts the sign-in
    Dialog firstRun = ShadowDialog.getLatestDialog();
    firstRun.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
    Robolectric.buildActivity(AndroidLoginActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // a user who has joined the friends before
    AbstractLocationSetting.writeFlag(true, "TERMS_ACCEPTED_SETTING");
    // as the friends notification sends it, twice before the friends are in
    controller.newIntent(new Intent("action_new_friends"));
    controller.newIntent(new Intent("action_new_friends"));
    MapController map = activity.getState().getMapController();
    for (int i = 0; i < 100 && map.getMapDisplay().getFirstTransitLayer() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    FriendsLayer friends = map.getMapDisplay().getFirstTransitLayer();
    assertEquals(friends, map.getMapDisplay().getTopLayer());
    ListSelection shown = friends.getModel();
    assertEquals(4, shown.getCount());
    assertEquals("Anna Martin", ((Route) shown.getItem(1)).getLabel());
    assertEquals("Paul Durand", ((Route) shown.getItem(2)).getLabel());
    assertEquals("Lea Petit", ((Route) shown.getItem(3)).getLabel());
    // the friends' result closed the progress dialog, and no first one stays behind it
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, progressShown());
  }
}
