package app.browser2;

import logging.Logger;
import app.dialogs.ActionArgs;
import app.dialogs.ActionCallback;
import app.dialogs.ConfirmArgs;

final class ActionHandler extends ActionCallback {
  final PlaceActionLayer owner;

  ActionHandler(PlaceActionLayer owner) {
    this.owner = owner;
  }

  public boolean onAction(ActionArgs args) {
    boolean res;
    // Any argument other than ConfirmArgs is left unhandled. Code 3 logs "1", and every other code
    // logs "4".
    if (!(args instanceof ConfirmArgs)) {
      res = false;
    } else {
      ConfirmArgs ca = (ConfirmArgs)args;
      Logger.log((short) 77, "", ca.getCode() == 3 ? "1" : "4");
      res = owner.onResult(ca.getCode(), ca.getValue(), null);
    }
    return res;
  }
}
