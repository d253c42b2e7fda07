package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.browser2.QuizScreen;
import app.model.Route;
import app.model.RouteRequest2;
import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;
import app.ui4.MapController;

import com.google.googlenav.android.provider.SearchHistoryProvider;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  private MapsServer server;
  private ActivityController controller;
  private MapsActivity activity;
  private MapController map;
  private final Vector searches = new Vector();

  @Before
  public void start() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    controller = Robolectric.buildActivity(MapsActivity.class).setup();
    activity = (MapsActivity) controller.get();
    for (int i = 0; i < 100 && activity.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    map = activity.getState().getMapController();
    EventBus.getInstance().setRequestListener(new RequestListener() {
      public void onComplete(BaseRequest request) {
        if (request instanceof RouteRequest2) {
          searches.addElement(request);
        }
      }

      public void onError(int cause, boolean wasRepeated) {
      }
    });
  }

  @After
  public void stop() {
    server.stop();
  }

  /** Sends the query as the search dialog delivers it, and gives the search request once read. */
  private RouteRequest2 search(String query) throws Exception {
    searches.removeAllElements();
    // As the search dialog delivers it: the query, with the map state of startSearch.
    Intent search = new Intent(Intent.ACTION_SEARCH);
    search.putExtra(SearchManager.QUERY, query);
    search.putExtra(SearchManager.APP_DATA, activity.saveMapState());
    controller.newIntent(search);
    for (int i = 0; i < 100 && (searches.isEmpty() || map.isLoading()); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(1, searches.size());
    assertFalse(map.isLoading());
    return (RouteRequest2) searches.elementAt(0);
  }

  @Test
  public void searchIntentShowsThePlacesThatTheQueryNamesOrNoResults() throws Exception {
    RouteRequest2 request = search("rue cler");
    assertEquals("rue cler", request.getName());
    assertFalse(request.hasFailed());
    RouteRequest2 shown = ((QuizScreen) map.getMapDisplay().getTopLayer()).getModel();
    assertEquals(2, shown.getCount());
    Route place = (Route) shown.getItem(0);
    assertEquals("Cafe du Marche", place.getLabel());
    assertEquals("38 Rue Cler, 75007 Paris", place.getLabels());
    assertEquals("+33 1 00 00 01 07", place.getRouteId());
    assertEquals("Pizza Cler", ((Route) shown.getItem(1)).getLabel());
    Cursor history = activity.getContentResolver().query(SearchHistoryProvider.SUGGESTIONS_URI,
        null, "data1=?", new String[] {"rue cler"}, "");
    assertEquals(1, history.getCount());
    history.close();
    // every word must be named: no place is both
    assertTrue(search("pizza montmartre").hasFailed());
  }
}
