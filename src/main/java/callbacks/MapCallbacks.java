package callbacks;

import app.input.ItemListener;
import app.input.MenuItem2;

/**
 * Callbacks through which the map components talk to the hosting screen.
 */
public interface MapCallbacks {
  public int getWidth();

  public int getHeight();

  public void clear();

  public void resume();

  public void pause();

  public void post(Runnable runnable);

  public void refresh();

  public void addMenuItem(MenuItem2 item);

  public void removeMenuItem(MenuItem2 item);

  /**
   * Swaps one menu item for another in a single call instead of a remove followed by an add.
   */
  public void replaceMenuItem(MenuItem2 old, MenuItem2 newItem);

  public void setMode(int mode);

  public void showMessage(
      String title, String message, boolean pannable, 
      MenuItem2[] leftTop, ItemListener listenerLeftTop);
}
