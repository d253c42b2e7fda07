package app.browser2;

import logging.Logger;
import app.dialogs.ActionArgs;
import app.dialogs.ActionCallback;
import app.panel.ActionRef;

final class ActionHandler extends ActionCallback {
  final PlaceActionLayer owner;

  ActionHandler(PlaceActionLayer owner) {
    this.owner = owner;
  }

  public boolean onAction(ActionArgs args) {
    boolean res;
    // Any argument other than an ActionRef is left unhandled. Code 3 logs "1", and every other code
    // logs "4".
    if (!(args instanceof ActionRef)) {
      res = false;
    } else {
      ActionRef ca = (ActionRef)args;
      Logger.log((short) 77, "", ca.getCode() == 3 ? "1" : "4");
      res = owner.onResult(ca.getCode(), ca.getValue(), null);
    }
    return res;
  }
}
