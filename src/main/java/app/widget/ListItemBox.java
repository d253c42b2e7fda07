package app.widget;

import app.text.Font;
import app.text.Image;
import app.ui.ImageView;
import app.ui4.ComponentSpec;

public class ListItemBox extends TextComponent {
  public ListItemBox(int x, int y, int width, int leftPad, int rightPad, Font font, String text,
                     int maxIcon, int element, Font[] subFonts, ImageView icon, ComponentSpec componentSpec) {
    super(x, y, width, leftPad, rightPad, font, text, false, maxIcon, element, subFonts, icon, componentSpec);
    computeSize(true);
  }

  public ListItemBox(int x, int y, int width, int padding, int rightPadding, Font font, String text, int maxIcon,
                     Font[] subFonts, Image iconBmp) {
    // maxIcon is passed as both the line limit and the line the decoration is drawn before.
    this(x, y, width, padding, rightPadding, font, text, maxIcon, maxIcon, subFonts, new ImageView(iconBmp), null);
  }

  private int computeHeight(boolean header) {
    int contentHeight = getPaddingOffset() * 2;
    if (header) {
      int i = 0;
      while (i < this.lines.length) {
        contentHeight = contentHeight + fontFor(i, header).getHeight();
        i = i + 1;
      }
    } else {
      // Font height 10, maxIndex 2 and padding 2 give 10*3 + 4 = 34.
      contentHeight = (this.font.getHeight() * (this.maxIndex + 1)) + contentHeight;
    }
    return contentHeight;
  }

  @Override
  protected Font fontFor(int line, boolean header1) {
    Font font;
    if (header1) {
      font = line < this.fonts.length ? this.fonts[line] : this.font;
    } else if (line <= this.maxIndex) {
      font = super.fontFor(line, header1);
    } else {
      font = null;
    }
    return font;
  }

  @Override
  protected void onStateChanged(boolean focused) {
    // Height is recomputed before the parent clears its truncation cache.
    computeSize(focused);
    super.onStateChanged(focused);
  }

  @Override
  protected void computeSize(boolean header) {
    setHeight(computeHeight(header));
  }
}
