/*
 * Keeps a login token in the private preferences file login_helper under the key auth_token, and
 * hands it out as the platform id. Login and token invalidation are done by starting
 * AndroidLoginActivity with intent extras. That activity reports back through saveAuthToken or
 * resetLogin, and each of these resumes the suspended state.
 */
package com.google.googlenav.android;

import android.content.Context;
import android.content.Intent;

import app.net.EventBus;
import app.model.StateListener;
import app.model.StateManager;

/**
 * Provide device auto-login.
 */
public class AndroidAuthHelper extends StateManager {

  private String authToken = null;

  private final Context context;

  public AndroidAuthHelper(Context context) {
    super.onStart();
    this.context = context;
    // A token saved by an earlier run is read here, so a device that logged in before starts with
    // its token already set.
    authToken = context.getSharedPreferences("login_helper",
        Context.MODE_PRIVATE).getString("auth_token", null);
    if (isAvailable()) {
      EventBus bus = EventBus.getInstance();
      bus.setPlatformName(getPlatformName());
    }
  }

  public void saveAuthToken(String authToken) {
    this.authToken = authToken;
    context.getSharedPreferences("login_helper", Context.MODE_PRIVATE).edit()
        .putString("auth_token", this.authToken).commit();
    resumeFromSuspend();
  }

  @Override
  protected void openSession(String server, String user, String pwd,
                             String pin, StateListener eventBus) {
    // The pending flag and the listener are stored before the activity starts, because the result
    // arrives later through saveAuthToken.
    pendingExit = true;
    currentState = eventBus;
    Intent intent = new Intent();
    intent.setClass(context, AndroidLoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("PROMPT_USER", true);
    context.startActivity(intent);
  }

  @Override
  protected boolean checkReady() {
    return getPlatformName() != null;
  }

  @Override
  protected String getPlatformId() {
    return authToken;
  }

  @Override
  protected void invalidateToken() {
    Intent intent = new Intent();
    intent.setClass(context, AndroidLoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The extra takes the token before the field is nulled below, so the activity still learns
    // which token to drop.
    intent.putExtra("EXTRA_TOKEN_TO_INVALIDATE", authToken);
    context.startActivity(intent);
    authToken = null;
    EventBus bus = EventBus.getInstance();
    bus.setPlatformName((String) null);
  }

  @Override
  public void shutdown() {
    Intent intent = new Intent();
    intent.setClass(context, AndroidLoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public void resetLogin() {
    dropToken();
    resumeFromSuspend();
  }
}
