package app.panel;

import app.dialogs.ActionArgs;

/**
 * An action that a span or button of a place carries: the action code and the index of the item
 * it applies to.
 */
public class ActionRef implements ActionArgs {
  private final int code;
  private final int value;

  public ActionRef(int code, int value) {
    this.code = code;
    this.value = value;
  }

  public int getCode() {
    return code;
  }

  public int getValue() {
    return value;
  }
}
