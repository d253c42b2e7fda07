/*
 * Signs in, searches a place, and stars it from its card's star box. It then opens the starred
 * places command, which must make an EntryListPage the active screen and show a dialog naming the
 * place. The shows helper finds that name by walking the dialog's views.
 */
package com.google.android.maps;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser2.QuizScreen;
import app.ui3.EntryListPage;
import app.ui4.MapController;
import app.ui4.SettingsKeys;

import com.google.android.apps.maps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class StarredPlacesTest extends ServerTestBase {

  // Depth-first walk of the view tree: true as soon as a TextView's text equals text exactly; a
  // view with no children gives false.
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

  @Test
  public void starredListShowsTheStarredPlaceOnceSignedIn() throws Exception {
    System.setProperty("maps.account", "anna@example.com");
    ActivityController controller = MapStart.start(null);
    MapsActivity activity = (MapsActivity) controller.get();
    MapStart.signIn(activity);
    Intent search = new Intent(Intent.ACTION_SEARCH);
    search.putExtra(SearchManager.QUERY, "eiffel tower");
    search.putExtra(SearchManager.APP_DATA, activity.saveMapState());
    controller.newIntent(search);
    MapController map = activity.getState().getMapController();
    // Polls up to 100 idle steps until the search results are the top layer; the centre key needs
    // them there.
    for (int i = 0; i < 100 && !(map.getMapDisplay().getTopLayer() instanceof QuizScreen); i++) {
      MapStart.idle(1);
    }
    // the centre key opens the place's card, whose star box stars the place
    MapStart.key(activity.getMapView(), KeyEvent.KEYCODE_DPAD_CENTER, false);
    MapStart.idle(5);
    // The card's check box row; it must be visible before it is clicked.
    View star = ShadowDialog.getLatestDialog().findViewById(R.id.row_check_view);
    assertTrue(star.isShown());
    star.performClick();
    MapStart.idle(10);
    // setting40 is the command that opens the starred list.
    MapStart.pick(activity, SettingsKeys.setting40);
    MapStart.idle(10);
    assertTrue(map.getActiveScreen() instanceof EntryListPage);
    Dialog starred = ShadowDialog.getLatestDialog();
    assertTrue(starred.isShowing());
    assertTrue(shows(starred.getWindow().getDecorView(), "Eiffel Tower"));
  }
}
