package app.browser2;

import app.dialogs.ActionArgs;
import app.dialogs.ActionCallback;
import app.panel.ActionRef;

final class ResetAction extends ActionCallback {

  final QuizScreen owner;

  ResetAction(QuizScreen owner) {
    this.owner = owner;
  }
  
  public boolean onAction(ActionArgs args) {
  
    owner.stopTimer();
    // The timer is stopped either way. Any argument other than an ActionRef selects item 0,
    // hides the owner, sends message 8 and reports action 4.
    if (!(args instanceof ActionRef)) {
      owner.logEvent("m", String
          .valueOf(0));
      owner.setIndex(0);
      owner.setVisible(false);
      owner.postMessage(8, (Object) null);
      owner.activate(4);
    } else {
      owner.activate(15);
    }
    return true;
  }
}
