package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.google.android.apps.maps.R;

import com.google.android.maps.ServerTestBase;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NavigationArrivalTest extends ServerTestBase {

  @Test
  public void fixesToTheDestinationArrive() throws Exception {
    NavigationActivity activity =
        NavigationStart.start("google.navigation:q=Louvre+Museum");
    // a speech engine that finishes each synthesis, and a player that opens what it made
    ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    ShadowTextToSpeech tts = NavigationStart.ttsReady();
    tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
    ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
      public MediaInfo get(DataSource source) {
        return new MediaInfo();
      }
    });
    NavigationController controller = activity.navigationService.guidance;
    List broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();

    // From the Eiffel Tower to the Louvre's door, some 15 m short of its point, then staying there.
    for (int i = 0; i <= 40 && !controller.isArrived(); i++) {
      double f = Math.min(i, 30) / 30.0 * 0.995;
      NavigationStart.fix(activity, 48.858370 + (48.860611 - 48.858370) * f,
          2.294481 + (2.337644 - 2.294481) * f);
    }
    assertTrue(controller.isArrived());
    Intent arrival = (Intent) broadcasts.get(broadcasts.size() - 1);
    assertEquals("Arrive at Louvre Museum", arrival.getStringExtra("instructions"));
    // on the route all the way: no new route, so the first step is told once at most
    assertTrue(broadcasts.size() <= 2);
    // the destination step has no text of its own: it is spoken as the destination's phrase
    assertEquals(activity.getString(R.string.nav_pro_caution_bubble),
        tts.getLastSynthesizeToFileText());
  }
}
