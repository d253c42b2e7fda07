/*
 * Callback receiving a success flag, a resource entry and a title.
 */
package app.model;

public interface ResultListener {
  public void onResult(boolean ok, ResourceEntry result, String title);
}
