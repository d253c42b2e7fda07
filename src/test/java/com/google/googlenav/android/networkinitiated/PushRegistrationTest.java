/*
 * Checks that a push registration token broadcast to the app ends up saved in the
 * network_initiated_prefs preferences. The receiver only starts NetworkInitiatedService, so the
 * test builds and runs that started service itself. It then waits for the token to be stored.
 */
package com.google.googlenav.android.networkinitiated;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends ServerTestBase {

  @Test
  public void registeredTokenIsSavedOnceTheServerTakesIt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // the push service's registration result reaches the receiver, which starts the service
    app.sendBroadcast(new Intent("android.intent.action.push_message_reg_result")
        .putExtra("android.intent.extra.push_message_reg_token", "token-1"));
    // Idling delivers the broadcast, so the receiver's service start is queued before
    // getNextStartedService reads it.
    shadowOf(Looper.getMainLooper()).idle();
    Robolectric.buildService(NetworkInitiatedService.class,
        shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    SharedPreferences prefs = app.getSharedPreferences("network_initiated_prefs",
        Context.MODE_PRIVATE);
    // The token is not yet saved when startCommand returns. The loop therefore sleeps 50 ms and
    // idles the main looper, up to 100 times (about five seconds), until the key exists.
    for (int i = 0; i < 100 && !prefs.contains("registration_token_key"); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("token-1", prefs.getString("registration_token_key", null));
  }
}
