/*
 * Callback receiving a changed menu item together with arbitrary associated data.
 */
package app.input;

public interface ItemListener {
  void onItemChanged(MenuItem2 item, Object data);
}
