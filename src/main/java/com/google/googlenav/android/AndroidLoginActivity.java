/*
 * Runs the device login flow for AndroidAuthHelper. onCreate asks the login service either to
 * invalidate the token named in the intent (request 1) or to fetch credentials (request 0).
 * onActivityResult then hands the result back to the auth helper and finishes.
 */
package com.google.googlenav.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.googlelogin.GoogleLoginServiceHelper;

import app.account.Account;
import app.model.StateManager;

public class AndroidLoginActivity extends Activity {
  @Override
  public void onActivityResult(int requestCode, int resultCode,
                               Intent data) {
    if (requestCode == 0) { // authentication was done.
      if (resultCode == Activity.RESULT_OK) {
        // authentication succeeded
        String authToken = data.getStringExtra("authtoken");
        // On success with no token, nothing is saved, but the activity still finishes.
        if (authToken != null) {
          // The cast requires the installed StateManager to be an AndroidAuthHelper, which
          // AndroidState sets up when login is enabled.
          AndroidAuthHelper authHelper = ((AndroidAuthHelper) StateManager
            .getInstance());
          authHelper.saveAuthToken(authToken);
          Account.setDisplayName(data.getStringExtra("authAccount"));
        }
      } else {
        ((AndroidAuthHelper) StateManager.getInstance()).resetLogin();
      }
      finish();
    } else if (requestCode == 1) { // invalidation was done.
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent startIntent = getIntent();
    if (startIntent.hasExtra("EXTRA_TOKEN_TO_INVALIDATE")) {
      GoogleLoginServiceHelper.invalidateAuthToken(this, 1,
        (String) startIntent.getSerializableExtra("EXTRA_TOKEN_TO_INVALIDATE"));
    } else {
      // Only the presence of PROMPT_USER is checked, so the plain intent from shutdown passes
      // false as the last argument.
      GoogleLoginServiceHelper.getCredentials(this, 0, null, false, "local",
        startIntent.hasExtra("PROMPT_USER"));
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      ((AndroidAuthHelper) StateManager.getInstance()).resetLogin();
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
