package app.dialog;

import app.ui4.ComponentSpec;

import java.util.Vector;

/**
 * A dialog that loads content, such as a photo to pick: its type, title, the size a picked
 * photo is cropped to (0 for no cropping), and its rows (the items) of buttons added by the factory.
 */
public class LoadingModel extends DialogModel {
  public final int cropSize;

  public LoadingModel(int dialogType, String title, int cropSize) {
    super(dialogType, title, null, new Vector(), null, null);
    this.cropSize = cropSize;
  }

  public void addRow(ComponentSpec row) {
    items.addElement(row);
  }
}
