package com.google.android.maps;

import org.junit.After;
import org.junit.Before;

import stubs.server.MapsServer;

/**
 * A test against the stand-in maps server: each test starts it on a free port, points
 * maps.server.url at it, and stops it at its end.
 */
public abstract class ServerTestBase {

  /** The stand-in server of the test. */
  protected MapsServer server;

  @Before
  public void startServer() throws Exception {
    server = new MapsServer(0);
    System.setProperty("maps.server.url", server.getUrl());
  }

  @After
  public void stopServer() {
    server.stop();
  }
}
