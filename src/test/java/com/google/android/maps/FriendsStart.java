package com.google.android.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import app.browser2.FriendsLayer;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.MapController;

import com.google.googlenav.android.AndroidLoginActivity;

import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

/**
 * How the friends tests start: the map screen of a user who signed in (closing the first-run
 * screen) on a device with the friend finder on, against the stand-in server.
 */
final class FriendsStart {

  /** The requests that the server answered since the start. */
  static final Vector answered = new Vector();

  private FriendsStart() {
  }

  static ActivityController signedIn(MapsServer server) throws Exception {
    System.setProperty("maps.server.url", server.getUrl());
    System.setProperty("maps.account", "anna@example.com");
    ShadowContentResolver.registerProviderInternal("settings", new GservicesStub());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      idle();
    }
    // back closes the first-run screen, which starts the sign-in
    Dialog firstRun = ShadowDialog.getLatestDialog();
    firstRun.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
    Robolectric.buildActivity(AndroidLoginActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup();
    shadowOf(Looper.getMainLooper()).idle();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        answered.addElement(request);
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    return controller;
  }

  static void idle() throws InterruptedException {
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the friends layer, which the friends search's result opens. */
  static FriendsLayer friendsShown(MapController map) throws Exception {
    for (int i = 0; i < 100 && map.getMapDisplay().getFirstTransitLayer() == null; i++) {
      idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
    return map.getMapDisplay().getFirstTransitLayer();
  }

  /** Waits for the server to answer a request of the type; how many it answered. */
  static int answered(Class type) throws Exception {
    int count = 0;
    for (int i = 0; i < 100 && count == 0; i++) {
      idle();
      for (int j = 0; j < answered.size(); j++) {
        count += type.isInstance(answered.elementAt(j)) ? 1 : 0;
      }
    }
    return count;
  }
}
