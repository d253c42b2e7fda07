/*
 * Feeds speech-recognizer results into the map screen and checks that each recognized phrase
 * becomes a search. speak delivers the phrase through onActivityResult and returns the searches
 * answered so far, which it collects through MapStart.searched. The result list of the first
 * phrase is also read from the map's top layer.
 */
package com.google.android.maps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import app.browser2.QuizScreen;
import app.model.Route;
import app.model.RouteListRequest;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest extends ServerTestBase {

  /**
   * The recognizer's result, as it comes back to the activity under request code 3; the searches
   * answered since the start, once its own is.
   */
  private static Vector speak(MapsActivity activity, String words) throws Exception {
    // The results extra holds a list, so the single phrase is wrapped as its only element.
    ArrayList results = new ArrayList();
    results.add(words);
    activity.onActivityResult(3, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", results));
    return MapStart.searched(activity.getState().getMapController(),
        MapStart.answered(RouteListRequest.class).size());
  }

  @Test
  public void eachVoiceResultIsSearched() throws Exception {
    MapsActivity activity = (MapsActivity) MapStart.start(null).get();
    speak(activity, "where is Eiffel Tower");
    RouteListRequest shown = ((QuizScreen) activity.getState().getMapController().getMapDisplay()
        .getTopLayer()).getModel();
    assertEquals("Eiffel Tower", ((Route) shown.getItem(0)).getLabel());
    Vector searches = speak(activity, "sushi near me");
    // Both phrases are counted, in the order spoken; the first search's name lacks the "where is"
    // that was spoken, and the second keeps the phrase whole.
    assertEquals(2, searches.size());
    assertEquals("Eiffel Tower", ((RouteListRequest) searches.elementAt(0)).getName());
    assertEquals("sushi near me", ((RouteListRequest) searches.elementAt(1)).getName());
  }
}
