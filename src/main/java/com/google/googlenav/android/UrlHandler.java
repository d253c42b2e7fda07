package com.google.googlenav.android;

/**
 * Abstraction for classes which may "handle" a specified URL.
 */
public interface UrlHandler {

  /**
   * Returns true if this instance "can handle" the given URL.
   *
   * @param url The URL to handle.
   *
   * @return true if this instance has a preference for handling the given URL.
   */
  public boolean canHandle(String url);


  /**
   * Handles the given URL.
   *
   * @param url The URL to handle.
   */
  public void handle(String url);
}
