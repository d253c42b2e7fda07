/*
 * Checks the login activity that is opened after the map starts. It should sign in the account
 * named by the maps.account system property and then close. Afterwards the state manager must be
 * available, with a platform name of "local:" followed by that account.
 */
package com.google.googlenav.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.account.Account;
import app.model.StateManager;

import com.google.android.maps.MapStart;

import com.google.android.maps.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoginActivityTest extends ServerTestBase {

  @Test
  public void loginAtTheStartSignsInTheAccountOfTheDevice() throws Exception {
    // The property is set before anything runs, because the expected display name and platform
    // name are both built from its value.
    System.setProperty("maps.account", "anna@example.com");
    MapStart.start(null);
    // as AndroidAuthHelper starts it when the first-run screen closes without a signed-in account
    Activity login = Robolectric.buildActivity(AndroidLoginActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), AndroidLoginActivity.class)).setup().get();
    // Idling runs the sign-in work posted to the main looper before the activity and the account
    // are checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(login.isFinishing());
    assertTrue(StateManager.getInstance().isAvailable());
    assertEquals("local:anna@example.com", StateManager.getInstance().getPlatformName());
    assertEquals("anna@example.com", Account.current().getDisplayName());
  }
}
