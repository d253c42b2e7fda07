package app.screen;

/**
 * A dialog, cursor or touch target that animates with the elapsed time.
 */
public interface TimedScreen {

  /**
   * Advances by the given time. Zero elapsed time resets the animation state.
   *
   * @param elapsed milliseconds since the last update
   * @return true if the screen changed and must be repainted
   */
  boolean update(int elapsed);
}
