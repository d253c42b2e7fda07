/*
 * Checks what navigation does when the speech engine has no voice data for the language. It should
 * ask the user to install the data, start the engine's install action once the user agrees, and
 * then finish. The shadow in @Config replaces TextToSpeech.setLanguage for the whole class, so no
 * locale ever has data here.
 */
package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsInstallTest.NoVoiceData.class)
public class TtsInstallTest extends ServerTestBase {

  /** A speech engine without the voice data of any language. */
  @Implements(TextToSpeech.class)
  public static class NoVoiceData extends ShadowTextToSpeech {
    /**
     * setLanguage returns LANG_MISSING_DATA for every locale, and that return value is what sends
     * the activity into the install prompt. All other engine calls keep the default shadow
     * behaviour.
     */
    @Implementation
    protected int setLanguage(Locale locale) {
      return TextToSpeech.LANG_MISSING_DATA;
    }
  }

  @Test
  public void missingVoiceDataPromptsToInstallIt() throws Exception {
    NavigationActivity activity = NavigationStart.open("google.navigation:q=Louvre+Museum");
    NavigationStart.bind(activity);
    // Each idle runs the work posted to the main looper by the step before it, first binding and
    // then the speech-ready callback. Without these idles the dialog would not exist yet when it
    // is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    NavigationStart.ttsReady();
    shadowOf(Looper.getMainLooper()).idle();

    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Voice data missing", shadowOf(prompt).getTitle().toString());
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling after the click lets its handler run before the started activity and the finishing
    // state are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA",
        shadowOf(activity).getNextStartedActivity().getAction());
    assertTrue(activity.isFinishing());
  }
}
