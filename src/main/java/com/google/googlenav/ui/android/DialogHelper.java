package com.google.googlenav.ui.android;

import logging.Logger;
import android.app.Dialog;


/**
 * Shows and dismisses dialogs, logging failures instead of throwing them.
 */
public class DialogHelper {
  /**
   * Show a dialog safely without throwing exceptions.
   */
  public static void showSafely(Dialog dialog) {
    // Any Exception thrown by show is logged under the "UI" tag and swallowed, so callers never
    // see it.
    try {
      dialog.show();
    } catch (Exception e) {
      Logger.log("UI", e);
    }
  }

  /**
   * Dismiss a dialog safely without throwing exceptions.
   */
  public static void dismissSafely(Dialog dialog) {
    // Same as showSafely: failures are only logged.
    try {
      dialog.dismiss();
    } catch (Exception e) {
      Logger.log("UI", e);
    }
  }
}
