package Strings;

/**
 * The owner of a BikeRoute: it is called back when the task's delay has passed.
 */
public interface MapProjection {

  /** Called once, after the delay, while isEnabled() is true. */
  void handleAction(BikeRoute task);

  /** A disabled owner is not called back. */
  boolean isEnabled();
}
