package app.panel;

import app.dialog.HeaderModel;
import app.ui4.NamedKey;

/**
 * The page that a panel shows below its content (the card of a place, a dialog's footer): either
 * html given inline or a page to load from a url. It carries the header line shown above it, the
 * text shown when loading fails, the items appended to inline html, and how its links open.
 */
public class XmlDoc {
  public final String url;
  public final String html;
  public final HeaderModel template;
  /** Names appended to inline html; only inline html can take them. */
  public final NamedKey[] footerItems;
  public final String header;
  public final String errorText;
  /** 1 loads every link in place; 2 keeps map-site links in place and opens the others. */
  public final int linkMode;
  public final boolean hideButtons;

  private XmlDoc(String url, String html, HeaderModel template, NamedKey[] footerItems,
      String header, String errorText, int linkMode, boolean hideButtons) {
    this.url = url;
    this.html = html;
    this.template = template;
    this.footerItems = footerItems;
    this.header = header;
    this.errorText = errorText;
    this.linkMode = linkMode;
    this.hideButtons = hideButtons;
  }

  /**
   * A page given as html.
   *
   * @param html the page
   * @param template the card shown above the page, or null
   */
  public static XmlDoc parse(String html, HeaderModel template, NamedKey[] footerItems,
      String header, String errorText, int linkMode, boolean hideButtons) {
    return new XmlDoc(null, html, template, footerItems, header, errorText, linkMode, hideButtons);
  }

  /**
   * A page that is loaded from the url.
   */
  public static XmlDoc create(String url, HeaderModel template, String header,
      String errorText, int linkMode, boolean hideButtons) {
    return new XmlDoc(url, null, template, null, header, errorText, linkMode, hideButtons);
  }

  /**
   * Whether there are items to append to the html.
   */
  public boolean hasFooter() {
    return footerItems != null && footerItems.length > 0;
  }
}
