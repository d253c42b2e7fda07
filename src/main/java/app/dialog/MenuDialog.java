package app.dialog;

import app.input.MenuItem2;

import app.input.ItemException;
import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.ui4.CanvasBounds;

import app.panel.PanelModel;
import app.screen.TimedScreen;

/**
 * A dialog as the dialog factory returns it: the screen that built its model shows it with an
 * item selected, hands it keys and touches, refreshes it when the model's rows change, reads back
 * the picked row and closes it.
 */
public abstract class MenuDialog implements TimedScreen {

  /** Shows the dialog with the row at index selected; -1 selects none. */
  public abstract void setSelectedIndex(int index);

  /** Closes the dialog. */
  public abstract void close();

  /** Returns true when the dialog used the key. */
  public abstract boolean handleKeyEvent(KeyPress key);

  /** Returns the result of the touch, -1 when the dialog did not use it. */
  public abstract int handlePointerEvent(MotionSample motion);

  public abstract void draw(Canvas2 canvas, int width, int height);

  public abstract void draw(CanvasBounds bounds);

  public abstract boolean isAccepted(int itemKey);

  /** Label of the last picked row; empty when none was picked. */
  public abstract String getMessage();

  /** Position of the last picked row; -1 when none was picked. */
  public abstract int getSelectedIndex();

  /**
   * The command the select key runs on the picked row, null when there is none. The platform's
   * dialog handles the select key on its own rows, so no command is left for the screen to show.
   */
  public MenuItem2 getSelectedItem() {
    return null;
  }

  /** The model the dialog shows. */
  public abstract PanelModel getModel();

  /**
   * Whether the dialog is showing and takes input. A dialog that only shows a message, such as
   * a progress box, never does.
   */
  public boolean isDialogActive() {
    return false;
  }

  /**
   * A dialog that the platform draws animates by itself, so the map never has to repaint for it.
   */
  public boolean update(int elapsed) {
    return false;
  }

  /**
   * Shows the model's current rows. A dialog without rows, such as a progress box, has nothing
   * to update.
   */
  public void refresh() throws ItemException {
  }
}
