package com.google.android.maps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser2.QuizScreen;
import app.ui3.EntryListPage;
import app.ui4.MapController;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;
import com.google.googlenav.android.AndroidLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class StarredPlacesTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  private static boolean shows(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  private static void idle() throws Exception {
    for (int i = 0; i < 10; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void starredListShowsTheStarredPlaceOnceSignedIn() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    System.setProperty("maps.account", "anna@example.com");
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // back closes the first-run screen, which starts the sign-in
    ShadowDialog.getLatestDialog().dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
    Robolectric.buildActivity(AndroidLoginActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup();
    Intent search = new Intent(Intent.ACTION_SEARCH);
    search.putExtra(SearchManager.QUERY, "eiffel tower");
    search.putExtra(SearchManager.APP_DATA, activity.saveMapState());
    controller.newIntent(search);
    MapController map = activity.getState().getMapController();
    for (int i = 0; i < 100 && !(map.getMapDisplay().getTopLayer() instanceof QuizScreen); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // the centre key opens the place's card, whose star box stars the place
    activity.getMapView().dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    idle();
    View star = ShadowDialog.getLatestDialog().findViewById(R.id.row_check_view);
    assertTrue(star.isShown());
    star.performClick();
    idle();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(
        menu.findItem(activity.getState().getLayerList().indexOf(SettingsKeys.setting40)));
    idle();
    assertTrue(map.getActiveScreen() instanceof EntryListPage);
    Dialog starred = ShadowDialog.getLatestDialog();
    assertTrue(starred.isShowing());
    assertTrue(shows(starred.getWindow().getDecorView(), "Eiffel Tower"));
  }
}
