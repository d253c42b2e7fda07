package app.panel;

import app.ui4.NamedKey;

/**
 * One section of a text panel: styled lines followed by links. Either part may be null.
 */
public class RowItem {
  public final NamedKey[] keys;
  public final LinkItem[] texts;

  public RowItem(NamedKey[] keys, LinkItem[] texts) {
    this.keys = keys;
    this.texts = texts;
  }

  public RowItem(LinkItem link) {
    this(null, new LinkItem[] {link});
  }

  public RowItem(NamedKey key) {
    this(new NamedKey[] {key}, null);
  }
}
