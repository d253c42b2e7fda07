/*
 * Loads remote strings for a language and logs diagnostics under one event code, with "e" plus the
 * status on errors and "c" on cancellation.
 */
package com.google.googlenav.ui.android;

import logging.Logger;
import app.model.NavSettings;
import app.model.RemoteStrings;

public class AndroidRemoteStrings extends RemoteStrings {
  private static final short MAP_STRING_LOAD_DIAGNOSTICS = 70;

  public AndroidRemoteStrings(String language) {
    // The source path is the language followed by the configured path, so "de" with "/rs" gives
    // "de/rs".
    super(language, language
        + NavSettings.getInstance().getRemoteStringsPath());
  }

  @Override
  protected void onError(int errorStatus) {
    Logger.log(MAP_STRING_LOAD_DIAGNOSTICS, "e", String
        .valueOf(errorStatus));
    // Cancels after logging, so a failed load stops instead of continuing.
    cancel();
  }

  public void cancelLoad() {
    Logger.log(MAP_STRING_LOAD_DIAGNOSTICS, "c");
    cancel();
  }
}
