package app.friends;

/**
 * What the friends list remembers between its modes: the current row, the row path kept per
 * slot (one slot per list level), the id of the item to select once the list is rebuilt and the
 * mode to return to.
 */
public class StateStore {

  /** Slots of the row path: the entry row and the row within it. */
  private static final int SLOT_COUNT = 2;

  private int currentRow;
  private final int[] rowPath = new int[SLOT_COUNT];
  private long itemId = -1L;
  private byte savedMode;
  private int state = -1;
  private String text;
  private boolean enabled;

  public StateStore() {
    for (int i = 0; i < SLOT_COUNT; i++) {
      rowPath[i] = -1;
    }
  }

  public int getCurrentRow() {
    return currentRow;
  }

  public void setCurrentRow(int row) {
    currentRow = row;
  }

  /** The stored row path; -1 in a slot means nothing is stored there. */
  public int[] getRowPath() {
    return rowPath;
  }

  public void setRow(int slot, int row) {
    rowPath[slot] = row;
  }

  /** Records the item to select; -1 for none. */
  public void setItemId(long id) {
    itemId = id;
  }

  public long getItemId() {
    return itemId;
  }

  public byte getSavedMode() {
    return savedMode;
  }

  public void setSavedMode(byte mode) {
    savedMode = mode;
  }

  /** The view state the location history commands last asked for (326, or -1 for none). */
  public void setState(int state) {
    this.state = state;
  }

  /** The text last typed into the number field (command 314). */
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /** Commands 333 and 334 switch this on and off. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * True while an item is waiting to be placed: its id is recorded but no row has been stored
   * for it yet.
   */
  public boolean isItemPending() {
    return itemId != -1L && rowPath[0] == -1;
  }
}
