package app.panel;

import app.dialog.HeaderModel;
import app.ui4.NamedKey;

/**
 * The page that a template panel shows under its template (the card of a place): either XML
 * markup given inline or a page to load from a url. It carries the lines of its header, the texts
 * shown while it loads and when it fails, and how it is laid out.
 */
public class XmlDoc {
  public final String url;
  public final String markup;
  public final HeaderModel template;
  public final NamedKey[] header;
  public final String loadingText;
  public final String errorText;
  public final int layout;
  public final boolean editable;

  private XmlDoc(String url, String markup, HeaderModel template, NamedKey[] header,
      String loadingText, String errorText, int layout, boolean editable) {
    this.url = url;
    this.markup = markup;
    this.template = template;
    this.header = header;
    this.loadingText = loadingText;
    this.errorText = errorText;
    this.layout = layout;
    this.editable = editable;
  }

  /**
   * A page given as markup. It is kept as markup; the template panel lays it out when shown.
   *
   * @param markup the page, starting with an XML declaration
   * @param template the card shown above the page, or null
   */
  public static XmlDoc parse(String markup, HeaderModel template, NamedKey[] header,
      String loadingText, String errorText, int layout, boolean editable) {
    return new XmlDoc(null, markup, template, header, loadingText, errorText, layout, editable);
  }

  /**
   * A page that the template panel loads from the url.
   */
  public static XmlDoc create(String url, HeaderModel template, String loadingText,
      String errorText, int layout, boolean editable) {
    return new XmlDoc(url, null, template, null, loadingText, errorText, layout, editable);
  }
}
