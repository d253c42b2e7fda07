package com.google.android.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.map.MapView;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.MapController;

import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.MapsServer;

/**
 * The run command of the README, no test (surefire runs it only when named):
 * {@code mvn -q test -Dtest=Run [-Dintent=URI-or-query]}. It starts the launcher MapsActivity
 * against the stand-in server with the intent (a VIEW URI, or else a search query), lets the
 * main looper run until the start settles, prints the view tree, the map, the open screen or dialog and
 * the requests the server answered, and saves the pictures of the window and dialog to target/run.png and run-dialog.png.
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
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    final Vector requests = new Vector();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        requests.addElement(request.getClass().getSimpleName() + " " + request.getMessageType());
      }

      public void onError(int cause, boolean wasRepeated) {
        requests.addElement("error " + cause);
      }
    });
    // Settled: the map is up, no search or route is loading, and one more second has run.
    long quiet = 0;
    for (int i = 0; i < 200 && quiet < 10; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      MapController map = activity.getMapView() == null ? null : activity.getState().getMapController();
      quiet = map == null || map.isLoading() ? 0 : quiet + 1;
    }
    View window = activity.getWindow().getDecorView();
    print(window, "");
    MapView map = activity.getState().getTileCache();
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
    save(window, "target/run.png");
    server.stop();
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
