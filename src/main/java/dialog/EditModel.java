package dialog;

import app.panel.PanelModel;
import app.ui4.ComponentSpec;

/**
 * A text entry row: its icon, hint and current text, the row of the place written about (detail),
 * an optional clear action and the action run on the text. compactMode 0 lets the row collapse to
 * one line; startExpanded is the state it opens in; editable tells whether the message can be
 * edited. It is the compose block of a message screen (app.chatlist.ScreenModel); shown alone it
 * is a type 13 dialog.
 */
public class EditModel extends PanelModel {
  public final ComponentSpec icon;
  public final ComponentSpec hint;
  public final ComponentSpec text;
  public final ComponentSpec detail;
  public final ComponentSpec clearAction;
  public final ComponentSpec action;
  public final int compactMode;
  public final boolean editable;
  public final boolean startExpanded;

  public EditModel(ComponentSpec icon, ComponentSpec hint, ComponentSpec text,
      ComponentSpec detail, ComponentSpec clearAction, ComponentSpec action, int compactMode,
      boolean editable, String title, boolean startExpanded) {
    super(13, 0, title, null);
    this.icon = icon;
    this.hint = hint;
    this.text = text;
    this.detail = detail;
    this.clearAction = clearAction;
    this.action = action;
    this.compactMode = compactMode;
    this.editable = editable;
    this.startExpanded = startExpanded;
  }
}
