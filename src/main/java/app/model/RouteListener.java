/*
 * Callback that receives a single Route result from a lookup.
 */
package app.model;

public interface RouteListener {
  public void onRoute(Route result);
}
