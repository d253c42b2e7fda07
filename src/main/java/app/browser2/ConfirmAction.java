package app.browser2;

import app.dialogs.ActionArgs;
import app.dialogs.ActionCallback;
import app.panel.ActionRef;

final class ConfirmAction extends ActionCallback {
  final QuizScreen owner;

  ConfirmAction(QuizScreen owner) {
    this.owner = owner;
  }
  
  public boolean onAction(ActionArgs args) {
  
    owner.stopTimer();
    // The timer is stopped either way. Any argument other than an ActionRef reopens the provider
    // with the model's refresh policy layer and reports action 4. An ActionRef reports action 15.
    if(!(args instanceof ActionRef)) {
      owner.host
          .openProvider(owner.getModel().getRefreshPolicy().getIcon(),
              false);
      owner.host.attach(owner);
      owner.activate(4);
    } else {
      owner.activate(15);
    }
    return true;
  }
}
