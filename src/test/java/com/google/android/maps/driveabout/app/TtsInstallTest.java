package com.google.android.maps.driveabout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsInstallTest.NoVoiceData.class)
public class TtsInstallTest {

  /** A speech engine without the voice data of any language. */
  @Implements(TextToSpeech.class)
  public static class NoVoiceData extends ShadowTextToSpeech {
    @Implementation
    protected int setLanguage(Locale locale) {
      return TextToSpeech.LANG_MISSING_DATA;
    }
  }

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void missingVoiceDataPromptsToInstallIt() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=Louvre+Museum"));
    NavigationActivity activity =
        Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    ServiceController service = Robolectric.buildService(NavigationService.class,
        new Intent(intent).setClass(activity, NavigationService.class)).create();
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(activity, NavigationService.class),
        ((NavigationService) service.get()).onBind(null));
    shadowOf(Looper.getMainLooper()).idle();
    activity.getWindow().getDecorView().draw(
        new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    shadowOf(Looper.getMainLooper()).idle();
    ShadowTextToSpeech tts = (ShadowTextToSpeech) Shadow.extract(
        ShadowTextToSpeech.getLastTextToSpeechInstance());
    tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    shadowOf(Looper.getMainLooper()).idle();

    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Voice data missing", shadowOf(prompt).getTitle().toString());
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA",
        shadowOf(activity).getNextStartedActivity().getAction());
    assertTrue(activity.isFinishing());
  }
}
