package app.account;

import app.core.AppContext;
import app.io.Storage;
import app.model.StateManager;
import app.ui3.ActionListener;

/**
 * The account of the running session: signed in while the session manager holds a login. The
 * account name is kept in the preferences by the login; as the listener of the sign-out prompt,
 * a confirm signs out.
 */
public class Account implements ActionListener {
  /** Preference holding the name of the signed-in account, as UTF-8 bytes. */
  private static final String NAME_PREF = "ACCOUNT_NAME";

  private final StateManager manager;

  private Account(StateManager manager) {
    this.manager = manager;
  }

  /** The account of the session, or null before a session manager is installed. */
  public static Account current() {
    StateManager manager = StateManager.getInstance();
    return manager == null ? null : new Account(manager);
  }

  /** Stores the name the login gave for the account; null forgets it. */
  public static void setDisplayName(String name) {
    Storage storage = AppContext.getInstance().getStorage();
    try {
      storage.put(NAME_PREF, name == null ? null : name.getBytes("UTF-8"));
    } catch (java.io.UnsupportedEncodingException e) {
      storage.put(NAME_PREF, name.getBytes());
    }
    storage.save();
  }

  public boolean isSignedIn() {
    return manager.isAvailable();
  }

  /** The account name, or an empty string when the login gave none. */
  public String getDisplayName() {
    byte[] name = AppContext.getInstance().getStorage().get(NAME_PREF);
    if (name == null) {
      return "";
    }
    try {
      return new String(name, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return new String(name);
    }
  }

  /** Signs out: the session manager drops the login token, and the name is forgotten. */
  public void onConfirm() {
    setDisplayName(null);
    manager.signOut();
  }

  /** The prompt was cancelled: the account stays signed in. */
  public void onDismiss() {
  }

  public void onFailure() {
  }
}
