package app.settings;

/**
 * BatchTask passes a one-element array holding an invalid fix on failure.
 */
public interface ResultCallback {
  /** Called upon a request completion. */
  public void onResults(LocationFix[] results);
}
