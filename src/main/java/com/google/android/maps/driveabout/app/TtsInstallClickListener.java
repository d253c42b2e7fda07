/*
 * Dialog click handler that launches the text-to-speech data installer and then exits the
 * navigation activity.
 */
package com.google.android.maps.driveabout.app;

import android.content.DialogInterface;
import android.content.Intent;

final class TtsInstallClickListener implements DialogInterface.OnClickListener {
  final NavigationActivity activity;

  TtsInstallClickListener(final NavigationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    final String evt = "android.speech.tts.engine.INSTALL_TTS_DATA";
    Intent installIntent = new Intent(evt);
    // Starts the installer first, then exits, for any button pressed.
    activity.startActivity(installIntent);
    activity.exit();
  }
}
