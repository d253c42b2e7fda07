package models;

/**
 * Told which entry of a shown list was chosen.
 */
public interface PageListener {
  void onSelected(int choice);
}
