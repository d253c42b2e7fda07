package app.panel;

import app.input.MenuItem2;

/**
 * A template panel that shows an XML page.
 */
public class TextModel extends PanelModel {
  public final XmlDoc content;

  public TextModel(String title, int subtype, XmlDoc content, MenuItem2[] menuItems) {
    super(5, subtype, title, menuItems);
    this.content = content;
  }
}
