package app.panel;

import app.dialog.HeaderModel;
import app.ui4.NamedKey;

/**
 * A status panel: a summary line over rating bars, a description, and a link that opens a page
 * under the place's card. Every part but the title may be null.
 */
public class SummaryModel extends PanelModel {
  public final NamedKey summary;
  public final RatingRow[] items;
  public final NamedKey description;
  public final LinkItem link;
  /** The card shown above the page that the link opens. */
  public final HeaderModel linkExtra;

  public SummaryModel(String title, NamedKey summary, RatingRow[] items, NamedKey description,
      LinkItem link, HeaderModel linkExtra) {
    super(4, 0, title, null);
    this.summary = summary;
    this.items = items;
    this.description = description;
    this.link = link;
    this.linkExtra = linkExtra;
  }
}
