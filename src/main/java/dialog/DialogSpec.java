package dialog;

import app.panel.PanelModel;
import app.ui4.ComponentSpec;

import java.util.Vector;

/**
 * A form of options. Each option has an id in keys and its current value in values; its control
 * is a DialogModel of choices (a drop-down) or a ComponentSpec (a check box, 1 when checked). The
 * form writes the chosen values back into values when it is submitted.
 */
public class DialogSpec extends PanelModel {
  public final int[] keys;
  public final int[] values;
  public final Vector controlItems;
  /** The submit and cancel buttons, set by the factory that shows the form. */
  public ComponentSpec submit;
  public ComponentSpec cancel;

  public DialogSpec(String title, int[] keys, int[] values, Vector controlItems) {
    super(8, 0, title, null);
    this.keys = keys;
    this.values = values;
    this.controlItems = controlItems;
  }
}
