package app.dialog;

import app.ui4.ComponentSpec;

/**
 * A message dialog: its type (1 shows a progress spinner), title and content lines.
 */
public class MessageModel {
  public final int dialogType;
  public final String title;
  public final ComponentSpec content;

  public MessageModel(int dialogType, String title, ComponentSpec content) {
    this.dialogType = dialogType;
    this.title = title;
    this.content = content;
  }
}
