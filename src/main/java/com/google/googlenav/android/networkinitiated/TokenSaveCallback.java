/*
 * Stores a registration token in "network_initiated_prefs" under TOKEN_KEY when the register
 * response code is 0. LocationRequestHandler checks for that key before it sends any location.
 */
package com.google.googlenav.android.networkinitiated;

import android.content.Context;
import android.content.SharedPreferences;

import app.locationhistory.ModeCallback;

/**
 * Persists the token registration result.
 */
class TokenSaveCallback implements ModeCallback {
  /**
   * Shared with LocationRequestHandler, which treats this key's presence as proof of registration.
   */
  static final String TOKEN_KEY = "registration_token_key";
  private final String registrationToken;
  final PushRegistrationHandler parent;

  TokenSaveCallback(PushRegistrationHandler parent, String registrationToken) {
    this.parent = parent;
    this.registrationToken = registrationToken;
  }

  @Override
  public void onReload(int responseCode) {
    // Any non-zero code leaves the preferences untouched, so a previously saved token survives a
    // failed re-registration.
    if (responseCode == 0) {
      SharedPreferences settings = parent.context.getSharedPreferences(
          "network_initiated_prefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(TOKEN_KEY, registrationToken);
      // commit writes synchronously before onReload returns.
      editor.commit();
    }
  }
}
