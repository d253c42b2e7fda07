/*
 * Handles the push-messaging registration result. On success it posts a RegisterRequest carrying
 * the token to the EventBus. The attached TokenSaveCallback stores the token only if the server
 * answers with code 0.
 */
package com.google.googlenav.android.networkinitiated;

import android.content.Context;
import android.content.Intent;

import com.google.android.datamessaging.DataMessagingError;

import app.locationhistory.RegisterRequest;

import app.net.EventBus;

/**
 * Handles PUSH registration.
 * <p>
 * Saves the token for future use.
 */
public class PushRegistrationHandler implements IntentHandler {
  /**
   * Package-visible so TokenSaveCallback can open the shared preferences through it.
   */
  final Context context;

  public PushRegistrationHandler(Context context) {
    this.context = context;
  }

  @Override
  public void handle(Intent registrationIntent) {
    String token = registrationIntent.getStringExtra("android.intent.extra.push_message_reg_token");
    String error = registrationIntent.getStringExtra("android.intent.extra.push_message_error");
    // A missing error extra counts as success, just like the NONE code. Any other error drops the
    // result without registering.
    if (error == null || DataMessagingError.NONE.equals(error)) {
      RegisterRequest request = new RegisterRequest(token, new TokenSaveCallback(this, token));
      EventBus.getInstance().post(request);
    }
  }

  @Override
  public boolean accepts(Intent intent) {
    return intent.getAction().equals("android.intent.action.push_message_reg_result");
  }
}
