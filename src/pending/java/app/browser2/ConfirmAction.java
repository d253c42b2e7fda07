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
    // with the model's refresh mode and navigates to 4. An ActionRef navigates to 15.
    if(!(args instanceof ActionRef)) {
      owner.host
          .openProvider(owner.getModel().getRefreshPolicy().getMode(),
              false);
      owner.host.attach(owner);
      owner.navigate(4);
    } else {
      owner.navigate(15);
    }
    return true;
  }
}
