package com.google.android.maps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.browser2.FriendsLayer;
import app.dataservice.DataRequestDispatcher;
import app.locationhistory.AbstractLocationSetting;
import app.model.RouteListRequest;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.ComponentSpec;
import app.ui4.ItemInfo;
import app.ui4.MapController;

import com.google.googlenav.android.AndroidLoginActivity;

import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * How the tests start the map screen against the stand-in server and act on it as a user: the
 * start, the signed-in start of the friends tests, keys, touches, menu items, list rows, GPS
 * fixes, and the requests that the server answered.
 */
public final class MapStart {

  /** The requests that the server answered since the start (since the sign-in, signed in). */
  public static final Vector answered = new Vector();

  private MapStart() {
  }

  /**
   * Starts MapsActivity against the test's server (ServerTestBase) with the VIEW intent of the URI,
   * or as the launcher does without one, and waits for its map.
   */
  public static ActivityController start(String uri) throws Exception {
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class,
        uri == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      idle(1);
    }
    answered.removeAllElements();
    // beside the dispatcher's own listeners, which the navigation that shares the bus may add
    ((DataRequestDispatcher) EventBus.getInstance()).addListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        answered.addElement(request);
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    return controller;
  }

  /**
   * The map screen of a user who signed in (closing the first-run screen) on a device with the
   * friend finder on; joined: a user who has joined the friends before.
   */
  static ActivityController signedIn(boolean joined) throws Exception {
    System.setProperty("maps.account", "anna@example.com");
    ShadowContentResolver.registerProviderInternal("settings", new GservicesStub());
    ActivityController controller = start(null);
    signIn((MapsActivity) controller.get());
    answered.removeAllElements();
    if (joined) {
      AbstractLocationSetting.writeFlag(true, "TERMS_ACCEPTED_SETTING");
    }
    return controller;
  }

  /** Back closes the first-run screen, which starts the sign-in; signs in. */
  static void signIn(MapsActivity activity) {
    back();
    shadowOf(Looper.getMainLooper()).idle();
    Robolectric.buildActivity(AndroidLoginActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the main looper run the times, a tenth of a second apart. */
  public static void idle(int times) throws InterruptedException {
    for (int i = 0; i < times; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Hands the map screen the VIEW intent of the URI, as a link does. */
  static void view(ActivityController controller, String uri) {
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
  }

  /**
   * Starts the map screen, closes the first-run screen and opens the search link; waits for its
   * count of results.
   */
  static ActivityController results(String uri, int count) throws Exception {
    ActivityController controller = start(null);
    back();
    view(controller, uri);
    MapController map = ((MapsActivity) controller.get()).getState().getMapController();
    for (int i = 0; i < 100 && map.getMapDisplay().getTopLayer().getModel().getCount() < count;
        i++) {
      idle(1);
    }
    return controller;
  }

  /** Back on the latest dialog (at the start, the first-run screen). */
  static void back() {
    ShadowDialog.getLatestDialog().dispatchKeyEvent(
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  /** Sends the key down (and up, when up is set) to the view and lets the app run. */
  static void key(View view, int keyCode, boolean up) throws Exception {
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    if (up) {
      view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
    idle(5);
  }

  /** A pointer put down on the view at one point, moved and lifted at another. */
  static void touch(View view, int x, int y, int toX, int toY) throws Exception {
    long time = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    idle(5);
  }

  /** Opens the options menu and selects the item of the command (a SettingsKeys item). */
  static void pick(MapsActivity activity, Object command) {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onOptionsItemSelected(
        menu.findItem(activity.getState().getMenuItems().indexOf(command)));
  }

  /** The row of the latest dialog's list (by its id) that runs the action, clicked if click. */
  static Object row(int list, int action, boolean click) {
    ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(list);
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      Object row = rows.getAdapter().getItem(i);
      if (row instanceof ComponentSpec && ((ComponentSpec) row).getActionId() == action
          || row instanceof ItemInfo && ((ItemInfo) row).getActionId() == action) {
        if (click) {
          rows.performItemClick(rows.getChildAt(i), i, i);
        }
        return row;
      }
    }
    return null;
  }

  /** Whether a shown text of the view or its children starts with the text. */
  static boolean shows(View view, String text) {
    if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
      return view.isShown();
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (shows(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  /** Gives the device a GPS fix at the point. */
  public static void fix(Context context, double latitude, double longitude, float accuracy) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    fix.setAccuracy(accuracy);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
        .simulateLocation(fix);
  }

  /** The answered requests of the type. */
  public static Vector answered(Class type) {
    Vector requests = new Vector();
    for (int i = 0; i < answered.size(); i++) {
      if (type.isInstance(answered.elementAt(i))) {
        requests.addElement(answered.elementAt(i));
      }
    }
    return requests;
  }

  /** Waits for the server to answer a request of the type; how many it answered. */
  static int waitFor(Class type) throws Exception {
    for (int i = 0; i < 100 && answered(type).isEmpty(); i++) {
      idle(1);
    }
    return answered(type).size();
  }

  /** The first answered request of the message type, waiting for it a while. */
  static BaseRequest waitFor(int type) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (int j = 0; j < answered.size(); j++) {
        if (((BaseRequest) answered.elementAt(j)).getMessageType() == type) {
          return (BaseRequest) answered.elementAt(j);
        }
      }
      idle(1);
    }
    return null;
  }

  /** Waits until the server answered more searches than before and the map is loaded; them. */
  static Vector searched(MapController map, int before) throws Exception {
    for (int i = 0; i < 100 && (answered(RouteListRequest.class).size() == before || map.isLoading());
        i++) {
      idle(1);
    }
    return answered(RouteListRequest.class);
  }

  /** Waits for the friends layer, which the friends search's result opens. */
  static FriendsLayer friendsShown(MapController map) throws Exception {
    for (int i = 0; i < 100 && map.getMapDisplay().getFirstTransitLayer() == null; i++) {
      idle(1);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return map.getMapDisplay().getFirstTransitLayer();
  }
}
