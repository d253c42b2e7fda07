/*
 * Signs the current account out whenever the exit callback fires.
 */
package app.ui;

import app.lifecycle.ExitCallback;
import app.strings.Accounts;

final class ExitListener implements ExitCallback {
    final ScreenHost host;

    ExitListener(ScreenHost h) {
        this.host = h;
    }

    @Override
    public void onExit() {
        Accounts.get().signOut();
    }
}
