/*
 * Tests TtsAlertProvider under Robolectric: alert creation, which waits for the speech engine to
 * report ready, reuses one alert per prompt text and finishes pending alerts on stop, and the
 * static toSsml rewrite of prompt text into SSML.
 */
package alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Environment;
import android.speech.tts.TextToSpeech;

import app.maps.util.MapsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsAlertProviderTest {

  @Test
  public void speaksEachPromptOnceAndDropsQueuedOnesOnStop() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    new File(MapsUtils.cacheDir).mkdirs();
    TtsAlertProvider provider = new TtsAlertProvider(RuntimeEnvironment.getApplication());
    SpokenText turn = new SpokenText("Turn left on Main St");
    // Before init and the engine's success callback, create gives null rather than an alert.
    assertNull(provider.create(turn, 0));
    ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    provider.init(null);
    ShadowTextToSpeech tts = (ShadowTextToSpeech) Shadow.extract(
        ShadowTextToSpeech.getLastTextToSpeechInstance());
    // The test fires the shadow engine's init callback with SUCCESS itself, which is what lets
    // create return alerts.
    tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

    Alert first = provider.create(turn, 0);
    // A new SpokenText with equal text gets the same alert back, so reuse goes by text, not by
    // object.
    assertSame(first, provider.create(new SpokenText("Turn left on Main St"), 0));
    assertEquals("Turn left on Main St", tts.getLastSynthesizeToFileText());
    final List finished = new ArrayList();
    first.setOnFinishedListener(new FinishedListener() {
      public void onFinished(Alert alert) {
        finished.add(alert);
      }
    });
    // Stopping reports the pending alert finished to its listener exactly once, and afterwards the
    // same text builds a fresh alert.
    provider.stop();
    assertEquals(1, finished.size());
    assertSame(first, finished.get(0));
    assertNotSame(first, provider.create(turn, 0));
  }

  @Test
  public void bracesBecomePhonemesAndSlashesPauses() {
    // Text with no markup comes back without a speak wrapper, its slash turned into a space;
    // double braces become a phoneme tag whose ph holds each character as a decimal reference, and
    // unclosed braces stay as written.
    assertEquals("60 km h", TtsAlertProvider.toSsml("60 km/h"));
    assertEquals("<speak>Take <phoneme ph=\"&#97;&#98;\"/> exit</speak>",
        TtsAlertProvider.toSsml("Take {{ab}} exit"));
    assertEquals("<speak>at <emphasis>I 5</emphasis></speak>",
        TtsAlertProvider.toSsml("at <emphasis>I-5</emphasis>"));
    assertEquals("Take {{ab exit", TtsAlertProvider.toSsml("Take {{ab exit"));
  }

  @Test
  public void tagsKeepTheirSlashesAndDashes() {
    // Dashes and slashes inside tags and attribute names survive; only the dash in the text, as in
    // 12-A, becomes a space.
    assertEquals("<speak>Exit 12 A<break time=\"500ms\"/>then right</speak>",
        TtsAlertProvider.toSsml("Exit 12-A<break time=\"500ms\"/>then right"));
    assertEquals("<speak>Take <say-as interpret-as=\"characters\">A 1</say-as></speak>",
        TtsAlertProvider.toSsml("Take <say-as interpret-as=\"characters\">A-1</say-as>"));
  }
}
