package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.model.RouteRequest2;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.MapController;

import com.google.googlenav.android.provider.SearchHistoryProvider;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void searchIntentAsksTheServerAndEndsWithNoResults() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    ActivityController controller = Robolectric.buildActivity(MapsActivity.class).setup();
    MapsActivity activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    final Vector searches = new Vector();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        if (request instanceof RouteRequest2) {
          searches.addElement(request);
        }
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
    // As the search dialog delivers it: the query, with the map state of startSearch.
    Intent search = new Intent(Intent.ACTION_SEARCH);
    search.putExtra(SearchManager.QUERY, "pizza");
    search.putExtra(SearchManager.APP_DATA, activity.saveMapState());
    controller.newIntent(search);
    MapController map = activity.getState().getMapController();
    for (int i = 0; i < 100 && (searches.isEmpty() || map.isLoading()); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(1, searches.size());
    RouteRequest2 request = (RouteRequest2) searches.elementAt(0);
    assertEquals("pizza", request.getName());
    assertTrue(request.hasFailed());
    assertFalse(map.isLoading());
    Cursor history = activity.getContentResolver().query(SearchHistoryProvider.SUGGESTIONS_URI,
        null, "data1=?", new String[] {"pizza"}, "");
    assertEquals(1, history.getCount());
    history.close();
  }
}
