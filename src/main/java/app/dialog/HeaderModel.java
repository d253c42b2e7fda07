package app.dialog;

import app.ui4.ComponentSpec;

/**
 * The header of a dialog, such as the card of a place: a title row and an optional body row
 * under it.
 */
public class HeaderModel {
  public final ComponentSpec title;
  public final ComponentSpec body;

  public HeaderModel(ComponentSpec title, ComponentSpec body) {
    this.title = title;
    this.body = body;
  }
}
