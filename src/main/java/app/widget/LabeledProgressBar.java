package app.widget;

import app.text.Canvas2;
import app.text.Font;
import app.ui.Widget;

/**
 * Draws a horizontal progress bar between an optional left and right label, filling the track in
 * proportion to a percentage fixed at construction. Height is the font height plus the top offset
 * above and below.
 */
public class LabeledProgressBar extends Widget {
  private Font font;
  private String rightLabel;
  private int percent;
  private int topOffset;
  private int barLeft;
  private int rightPad;
  private String leftLabel;

  public LabeledProgressBar(int width, Font font, int topOffset, int barLeft, int rightPad, String leftLabel, String rightLabel, int percent) {
    super(0, 0, width, font.getHeight() + topOffset + topOffset);
    // Out-of-range percentages are clamped to 0..100, so the fill never exceeds the track or goes
    // negative.
    if (percent < 0) {
      percent = 0;
    }
    if (percent > 100) {
      percent = 100;
    }
    this.font = font;
    this.topOffset = topOffset;
    this.barLeft = barLeft;
    this.rightPad = rightPad;
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
    this.percent = percent;
  }


  @Override
  protected void paintContent(Canvas2 canvas, int x, int y) {
    canvas.setFont(this.font);
    int barX = (4 + x) + this.barLeft + 4;
    int height = this.topOffset + y;
    int w = (getWidth() - this.barLeft) - this.rightPad;
    // Width 200, barLeft 40 and rightPad 30 give a 114-pixel track; at 50 percent the fill is 57
    // pixels, rounded down by integer division.
    int barW = w - 16;
    if (this.leftLabel != null) {
      canvas.setColor(-16777216);
      canvas.drawString(this.leftLabel, x + 4, height);
    }
    canvas.setColor(15199992);
    canvas.fillRect(barX, height, barW, this.font.getHeight());
    canvas.setColor(4218283);
    canvas.fillRect(barX, height, (this.percent * barW) / 100, this.font.getHeight());
    if (this.rightLabel != null) {
      canvas.setColor(-16777216);
      canvas.drawString(this.rightLabel, ((getWidth() + x) - this.rightPad) - 4, height);
    }
  }
}
