package app.dialog;

import app.ui4.ComponentSpec;

import java.util.Vector;

/**
 * A dialog that loads content, such as a photo to pick: its type, title, the size a picked
 * photo is cropped to (0 for no cropping), and rows of buttons added by the factory.
 */
public class LoadingModel {
  public final int dialogType;
  public final String title;
  public final int cropSize;
  public final Vector rows = new Vector();

  public LoadingModel(int dialogType, String title, int cropSize) {
    this.dialogType = dialogType;
    this.title = title;
    this.cropSize = cropSize;
  }

  public void addRow(ComponentSpec row) {
    rows.addElement(row);
  }
}
