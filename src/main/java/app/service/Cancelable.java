package app.service;

/**
 * Work that a screen can call off, such as the load behind a progress message.
 */
public interface Cancelable {
  /** Calls the work off. */
  void cancel();
}
