package com.google.android.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.map.MapView;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.MapController;
import app.ui4.SettingsKeys;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

/**
 * The run command of the README, no test (surefire runs it only when named):
 * {@code mvn -q test -Dtest=Run [-Dintent=URI-or-query] [-Dfix=LAT,LNG] [-Dmenu=NAME,...]}.
 * It starts the launcher MapsActivity against the stand-in server with the intent (a VIEW URI,
 * or else a search query), lets the main looper run until the start settles, gives the device a
 * GPS fix (then the map starts first and the intent comes once it has the fix, as a tapped link),
 * selects the options menu's items by their SettingsKeys names (back: Back on the dialog), then
 * prints the menu, the view tree, the map, the open screen or dialog and the requests the server
 * answered, and saves the pictures of the window and the dialog to target/run.png and
 * target/run-dialog.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {

  @Test
  public void run() throws Exception {
    MapsServer server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    Intent intent = new Intent(Intent.ACTION_MAIN);
    String arg = System.getProperty("intent", "");
    if (arg.matches("[a-z.]+:.*")) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
    } else if (arg.length() > 0) {
      intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, arg);
    }
    // With a fix, the map is open and has its fix when the link comes, as when the user taps it.
    boolean fixFirst = System.getProperty("fix") != null && arg.length() > 0;
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class,
        fixFirst ? new Intent(Intent.ACTION_MAIN) : intent).create();
    MapsActivity activity = (MapsActivity) controller.get();
    final Vector requests = new Vector();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        requests.addElement(request.getClass().getSimpleName() + " " + request.getMessageType());
      }

      public void onError(int cause, boolean wasRepeated) {
        requests.addElement("error " + cause);
      }
    });
    controller.start().postCreate(null).resume().visible();
    settle(activity);
    // -Dfix=LAT,LNG: a GPS fix from the device's location manager.
    if (System.getProperty("fix") != null) {
      String[] fix = System.getProperty("fix").split(",");
      MapStart.fix(activity, Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), 10);
      settle(activity);
    }
    if (fixFirst) {
      controller.newIntent(intent);
      settle(activity);
    }
    String[] picks = System.getProperty("menu", "").split(",");
    for (int i = 0; i < picks.length; i++) {
      if (picks[i].equals("back")) {
        MapStart.back();
        settle(activity);
      } else if (picks[i].length() > 0) {
        menu(activity, picks[i]);
      }
    }
    menu(activity, null);
    View window = activity.getWindow().getDecorView();
    print(window, "");
    MapView map = activity.getState().getMapView();
    System.out.println("map: centre " + map.getCenter().getLatitude() / 1e6 + ","
        + map.getCenter().getLongitude() / 1e6 + " zoom " + map.getZoom().getLevel());
    System.out.println("screen: " + activity.getState().getMapController().getActiveScreen());
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("dialog: " + dialog.getClass().getName());
      print(dialog.getWindow().getDecorView(), "  ");
      save(dialog.getWindow().getDecorView(), "target/run-dialog.png");
    }
    System.out.println("requests: " + requests);
    System.out.println("started: " + shadowOf(activity).peekNextStartedActivity());
    // The map asks for the tiles that it draws: it is drawn again once they came.
    save(window, "target/run.png");
    settle(activity);
    save(window, "target/run.png");
    server.stop();
  }

  /**
   * Selects the options menu's item of the SettingsKeys name, or with null prints the menu, by
   * the names of its commands.
   */
  private static void menu(MapsActivity activity, String pick) throws Exception {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    for (int i = 0; i < menu.size(); i++) {
      String name = "";
      for (Field field : SettingsKeys.class.getDeclaredFields()) {
        field.setAccessible(true);
        name = field.get(null) == activity.getState().getMenuItems().get(i) ? field.getName() : name;
      }
      if (pick == null) {
        System.out.println("menu: " + name + " \"" + menu.findItem(i).getTitle() + "\""
            + (menu.findItem(i).isEnabled() ? "" : " (disabled)"));
      } else if (name.equals(pick)) {
        activity.onOptionsItemSelected(menu.findItem(i));
      }
    }
    activity.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
    settle(activity);
  }

  /** Settled: the map is up, no search or route is loading, and one more second has run. */
  private static void settle(MapsActivity activity) throws Exception {
    long quiet = 0;
    for (int i = 0; i < 200 && quiet < 10; i++) {
      MapStart.idle(1);
      MapController map = activity.getMapView() == null ? null : activity.getState().getMapController();
      quiet = map == null || map.isLoading() ? 0 : quiet + 1;
    }
  }

  private static void save(View view, String file) throws Exception {
    Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(picture));
    FileOutputStream out = new FileOutputStream(file);
    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
  }

  private static void print(View view, String indent) {
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
    System.out.println(indent + view.getClass().getSimpleName() + id
        + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
    if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
