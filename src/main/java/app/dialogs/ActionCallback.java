package app.dialogs;

/**
 * An ActionHandler that handles clicks only. Long presses are left to other handlers.
 */
public abstract class ActionCallback implements ActionHandler {

  public boolean onSecondaryAction(ActionArgs args) {
    return false;
  }
}
