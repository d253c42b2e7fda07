package com.google.googlenav.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.account.Account;
import app.model.StateManager;

import com.google.android.maps.MapsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoginActivityTest {

  private MapsServer server;

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void loginAtTheStartSignsInTheAccountOfTheDevice() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
    System.setProperty("maps.account", "anna@example.com");
    MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
    for (int i = 0; i < 100 && maps.getMapView() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // as AndroidAuthHelper starts it when the first-run screen closes without a signed-in account
    Activity login = Robolectric.buildActivity(AndroidLoginActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), AndroidLoginActivity.class)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(login.isFinishing());
    assertTrue(StateManager.getInstance().isAvailable());
    assertEquals("local:anna@example.com", StateManager.getInstance().getPlatformName());
    assertEquals("anna@example.com", Account.current().getDisplayName());
  }
}
