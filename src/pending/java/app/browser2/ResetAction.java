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
    // The timer is stopped either way. Any argument other than an ActionRef resets progress to 0,
    // hides the owner, sends message 8 and navigates to 4.
    if (!(args instanceof ActionRef)) {
      owner.logEvent("m", String
          .valueOf(0));
      owner.setProgress(0);
      owner.setVisible(false);
      owner.postMessage(8, (Object) null);
      owner.navigate(4);
    } else {
      owner.navigate(15);
    }
    return true;
  }
}
