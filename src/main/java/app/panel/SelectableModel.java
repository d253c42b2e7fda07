package app.panel;

/**
 * A shown dialog whose list selection and per-tab positions can be read and restored.
 */
public interface SelectableModel {

  void setPosition(int position);

  void setItems(int[] items);

  void setSelection(int[] items);

  void reset();

  /**
   * @return the index of the selected item
   */
  int getSelectedIndex();
}
