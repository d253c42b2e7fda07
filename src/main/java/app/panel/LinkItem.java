package app.panel;

/**
 * A text that links to a url.
 */
public class LinkItem {
  public final String text;
  public final String url;

  public LinkItem(String text, String url) {
    this.text = text;
    this.url = url;
  }
}
