package app.panel;

/**
 * One bar of a status panel: its label, a status text and the bar length in percent.
 */
public class RatingRow {
  public final String label;
  public final String status;
  public final int progress;

  public RatingRow(String label, String status, int progress) {
    this.label = label;
    this.status = status;
    this.progress = progress;
  }
}
