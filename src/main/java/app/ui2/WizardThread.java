/*
 * A named background thread that, once started, passes its owner screen's phoneNumber and
 * displayName to SmsWizardScreen.logEvent.
 */
package app.ui2;

final class WizardThread extends Thread {
  
  final SmsWizardScreen owner;

  WizardThread(SmsWizardScreen owner_, String name) {
    super(name);
    owner = owner_;
  }

  @Override
  public void run() {
    SmsWizardScreen.logEvent(owner.phoneNumber, owner.displayName);
  }
  
}
