/*
 * Forwards every broadcast it receives to NetworkInitiatedService, wrapping the original intent as
 * the "remote_intent" extra so the service can unwrap and dispatch it.
 */
package com.google.googlenav.android.networkinitiated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for remotely initiated messages.
 * <p>
 * Starts a {@link NetworkInitiatedService}.
 *
 */
public class NetworkInitiatedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent serviceIntent = new Intent(context, NetworkInitiatedService.class);
    // The key must match the one read by getParcelableExtra in NetworkInitiatedService.onStart.
    serviceIntent.putExtra("remote_intent", intent);

    context.startService(serviceIntent);
  }
}
