package app.dialog;

import app.panel.PanelModel;
import app.ui4.ComponentSpec;

/**
 * A message dialog: its type (1 shows a progress spinner), title and content lines.
 */
public class MessageModel extends PanelModel {
  public final int dialogType;
  public final ComponentSpec content;

  public MessageModel(int dialogType, String title, ComponentSpec content) {
    super(0, dialogType, title, null);
    this.dialogType = dialogType;
    this.content = content;
  }
}
