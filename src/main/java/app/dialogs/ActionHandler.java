package app.dialogs;

/**
 * Receives the clicks and long presses of views and touch targets.
 */
public interface ActionHandler {

  /**
   * A click on the element args.
   *
   * @return true if the action was handled
   */
  boolean onAction(ActionArgs args);

  /**
   * A long press on the element args.
   *
   * @return true if the long press was consumed
   */
  boolean onSecondaryAction(ActionArgs args);
}
