package app.dialog;

import app.ui4.ComponentSpec;

import java.util.Vector;

/**
 * The form that saves a note for a place, one row each: the user's photo, a header, the note,
 * the place's name, the attachment check box and the save button.
 */
public class SaveDialogModel extends DialogModel {

  /**
   * @param initialFocus the row focused when the form opens
   * @param persistent whether the form stays open when a row is picked
   * @param scrollable whether the rows scroll
   */
  public SaveDialogModel(ComponentSpec photo, ComponentSpec header, ComponentSpec note,
      ComponentSpec name, ComponentSpec attachment, ComponentSpec save, int initialFocus,
      boolean persistent, String title, boolean scrollable) {
    super(0, title, null, rows(new ComponentSpec[] {photo, header, note, name, attachment, save}),
        null, null);
    this.initialFocus = initialFocus;
    this.persistent = persistent;
    this.scrollable = scrollable;
  }

  private static Vector rows(ComponentSpec[] specs) {
    Vector rows = new Vector(specs.length);
    for (int i = 0; i < specs.length; i++) {
      rows.addElement(specs[i]);
    }
    return rows;
  }
}
