package dialog;

import app.input.MenuItem2;
import app.panel.PanelModel;
import app.ui4.ComponentSpec;

/**
 * A text entry row: its icon, hint and current text, the action run on the text, an optional clear
 * action and an optional detail row. compactMode 0 lets the row collapse to one line;
 * startExpanded is the state it opens in. Shown alone it is a type 13 dialog.
 */
public class EditModel extends PanelModel {
  public final ComponentSpec icon;
  public final ComponentSpec hint;
  public final ComponentSpec text;
  public final ComponentSpec action;
  public final ComponentSpec clearAction;
  public final ComponentSpec detail;
  public final int compactMode;
  public final boolean startExpanded;

  public EditModel(int subtype, String title, ComponentSpec icon, ComponentSpec hint,
      ComponentSpec text, ComponentSpec action, ComponentSpec clearAction, ComponentSpec detail,
      int compactMode, boolean startExpanded, MenuItem2[] menuItems) {
    super(13, subtype, title, menuItems);
    this.icon = icon;
    this.hint = hint;
    this.text = text;
    this.action = action;
    this.clearAction = clearAction;
    this.detail = detail;
    this.compactMode = compactMode;
    this.startExpanded = startExpanded;
  }
}
