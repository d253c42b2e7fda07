package com.google.googlenav.android;

/**
 * Abstraction for classes which may "handle" a specified query.
 */
public interface QueryHandler {

  /**
   * Returns true if this instance "can handle" the given query.
   *
   * @param query The query to handle.
   *
   * @return true if this instance has a preference for handling the given query.
   */
  public boolean canHandle(String query);


  /**
   * Handles the given query.
   *
   * @param query The query to handle.
   */
  public void handle(String query);
}
