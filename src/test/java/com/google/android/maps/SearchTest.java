/*
 * Delivers search intents as the search dialog does and checks the results. The first query must
 * find two places, shown with their details, and must be recorded once in the search history. A
 * query whose words no single place matches must fail. Each test gets a fresh activity, and the
 * search helper clears the answered list so that only its own request is read.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;

import app.browser2.QuizScreen;
import app.model.Route;
import app.model.RouteListRequest;
import app.ui4.MapController;

import com.google.googlenav.android.provider.SearchHistoryProvider;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTestBase {

  /**
   * These three are set again by start before each test.
   */
  private ActivityController controller;
  private MapsActivity activity;
  private MapController map;

  @Before
  public void start() throws Exception {
    controller = MapStart.start(null);
    activity = (MapsActivity) controller.get();
    map = activity.getState().getMapController();
  }

  /** Sends the query as the search dialog delivers it, and gives the search request once read. */
  private RouteListRequest search(String query) throws Exception {
    // Clears earlier answers so that searched returns only this query's request.
    MapStart.answered.removeAllElements();
    // As the search dialog delivers it: the query, with the map state of startSearch.
    Intent search = new Intent(Intent.ACTION_SEARCH);
    search.putExtra(SearchManager.QUERY, query);
    // APP_DATA carries the map state, as startSearch would supply it.
    search.putExtra(SearchManager.APP_DATA, activity.saveMapState());
    controller.newIntent(search);
    Vector searches = MapStart.searched(map, 0);
    assertEquals(1, searches.size());
    // By the time searched returns, loading has finished, so the shown results are final.
    assertFalse(map.isLoading());
    return (RouteListRequest) searches.elementAt(0);
  }

  @Test
  public void searchIntentShowsThePlacesThatTheQueryNamesOrNoResults() throws Exception {
    RouteListRequest request = search("rue cler");
    assertEquals("rue cler", request.getName());
    assertFalse(request.hasFailed());
    RouteListRequest shown = ((QuizScreen) map.getMapDisplay().getTopLayer()).getModel();
    assertEquals(2, shown.getCount());
    Route place = (Route) shown.getItem(0);
    assertEquals("Cafe du Marche", place.getLabel());
    assertEquals("38 Rue Cler, 75007 Paris", place.getLabels());
    // getRouteId holds the place's phone number here.
    assertEquals("+33 1 00 00 01 07", place.getRouteId());
    assertEquals("Pizza Cler", ((Route) shown.getItem(1)).getLabel());
    // The history provider is queried for a suggestion whose data1 equals the query; exactly one
    // row means it was saved once.
    Cursor history = activity.getContentResolver().query(SearchHistoryProvider.SUGGESTIONS_URI,
        null, "data1=?", new String[] {"rue cler"}, "");
    assertEquals(1, history.getCount());
    // The cursor is closed before the second search runs.
    history.close();
    // every word must be named: no place is both
    assertTrue(search("pizza montmartre").hasFailed());
  }
}
