package com.google.googlenav.ui.android;

import logging.Logger;
import app.model.NavSettings;
import app.model.RemoteStrings;

public class DiagnosticsTask extends RemoteStrings {
  private static final short MAP_STRING_LOAD_DIAGNOSTICS = 70;

  public DiagnosticsTask(String language) {
    super(language, language
        + NavSettings.getInstance().getRemoteStringsPath());
  }

  @Override
  protected void onError(int errorStatus) {
    // Logs event 70 with "e" and the error status, then calls cancel.
    Logger.log(MAP_STRING_LOAD_DIAGNOSTICS, "e", String
        .valueOf(errorStatus));
    cancel();
  }

  public void report() {
    // Logs the "c" outcome and calls cancel, as onError does.
    Logger.log(MAP_STRING_LOAD_DIAGNOSTICS, "c");
    cancel();
  }
}
