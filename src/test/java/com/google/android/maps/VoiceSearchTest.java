package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.browser2.QuizScreen;
import app.model.Route;
import app.model.RouteRequest2;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.MapController;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

  private MapsServer server;
  private final Vector searches = new Vector();

  @After
  public void stop() {
    server.stop();
  }

  /** The recognizer's result, as it comes back to the activity under request code 3. */
  private void speak(MapsActivity activity, String words) throws Exception {
    ArrayList results = new ArrayList();
    results.add(words);
    activity.onActivityResult(3, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", results));
    int count = searches.size();
    MapController map = activity.getState().getMapController();
    for (int i = 0; i < 100 && (searches.size() == count || map.isLoading()); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void eachVoiceResultIsSearched() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        if (request instanceof RouteRequest2) {
          searches.addElement(((RouteRequest2) request).getName());
        }
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    speak(activity, "where is Eiffel Tower");
    RouteRequest2 shown = ((QuizScreen) activity.getState().getMapController().getMapDisplay()
        .getTopLayer()).getModel();
    assertEquals("Eiffel Tower", ((Route) shown.getItem(0)).getLabel());
    speak(activity, "sushi near me");
    assertEquals(2, searches.size());
    assertEquals("Eiffel Tower", searches.elementAt(0));
    assertEquals("sushi near me", searches.elementAt(1));
  }
}
