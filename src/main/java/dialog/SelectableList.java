package dialog;

/**
 * A shown dialog as its model sees it: the model asks it to show changed content again and to
 * close its options menu.
 */
public interface SelectableList {

  /** Shows the model's current content again. */
  void refreshContent();

  /** Closes the options menu if it is open. */
  void closeMenu();
}
