package selection;

/**
 * Indexes into the saved selection positions that a dialog restores when it is built again.
 */
public class SelectionKeys {
  /** The position of the list panel's list. */
  public static final int LIST = 0;
}
