package com.google.googlenav.android.networkinitiated;

import android.content.Intent;

/**
 * Base interface for network initiated intent handlers.
 *
 */
public interface IntentHandler {
  /**
   * Handles this intent.
   *
   * @param intent the intent to handle
   */
  public void handle(Intent intent);

  /**
   * Indicates if this handler accepts the given intent.
   */
  public boolean accepts(Intent intent);
}
