package Strings;

/**
 * The owner of a DelayedCall: it is called back when the task's delay has passed.
 */
public interface DelayedCallOwner {

  /** Called once, after the delay, while isEnabled() is true. */
  void handleAction(DelayedCall task);

  /** A disabled owner is not called back. */
  boolean isEnabled();
}
