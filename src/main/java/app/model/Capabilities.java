package app.model;

import app.account.Account;

/**
 * Whether the account features are on: the web history entry of the history menu, and closing
 * layers by clearing the user's cache. They need a signed-in account.
 */
public final class Capabilities {
  private static final Capabilities instance = new Capabilities();

  private Capabilities() {
  }

  public static Capabilities getInstance() {
    return instance;
  }

  public boolean isEnabled() {
    Account account = Account.current();
    return account != null && account.isSignedIn();
  }
}
