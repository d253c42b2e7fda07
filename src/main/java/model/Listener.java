package model;

/**
 * Told of a result code with its flag, and of an item that changed.
 */
public interface Listener {
  void onCodeResult(int code, boolean value);

  void onItemChanged(Item item);
}
