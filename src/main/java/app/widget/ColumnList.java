/*
 * Paints text columns stacked vertically, each word-wrapped to the widget width minus its side
 * pads and drawn in its own font. It adds an optional name badge in the top-right corner and a
 * frame when focused. Focusability comes from a stored flag. Key repeat count 7 on a focused list,
 * and any active motion, map to -3.
 */
package app.widget;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;
import app.ui.Widget;
import app.ui.WidgetPainter;
import app.ui4.ComponentSpec;
import html.TextUtil;

public class ColumnList extends Widget {
  private ComponentSpec style;
  private boolean visible2;
  private Font defaultFont;
  private String[] columns;
  private Font[] fonts;
  private int leftPad;
  private int rightPad;

  private Font fontAt(int index, Font[] fonts) {
    // Columns past the end of the fonts array fall back to the default font.
    return index < this.fonts.length ? fonts[index] : this.defaultFont;
  }

  private String[] wrapColumn(String[] texts, int i, int width, Font font) {
    return WidgetPainter.wrapLines(width, Integer.MAX_VALUE, font, texts[i], 0, true);
  }

  @Override
  protected int hitTestSecondary(MotionSample motion, int x, int y) {
    return motion.isMotionActive() ? -3 : -1;
  }

  @Override
  protected void paintContent(Canvas2 canvas, int x, int y) {
    int width = getWidth();
    int height = getHeight();
    if (hasFocus()) {
      WidgetPainter.drawFaceFrame(canvas, x, y, width, height);
    }
    if (this.style.second != null && !TextUtil.isEmpty(this.style.second.name)) {
      int labelWidth = this.defaultFont.stringWidth(this.style.second.name);
      canvas.setColor(8166610);
      // The badge is sized from the label width: with width 100 and a 30-pixel label, the fill
      // spans x+67 to x+98 and the text starts at x+68.
      canvas.fillRect((x + width) - (labelWidth + 3), y + 2, labelWidth + 1, this.defaultFont.getHeight());
      this.defaultFont.drawString(canvas, this.style.second.name, (x + width) - (labelWidth + 2), y + 2);
    }
    int currentX = this.leftPad + x;
    int currentY = y + BaseTextItem.getPadding();
    int availableWidth = width - (this.leftPad + this.rightPad);
    // Every wrapped line advances the y position by its column's font height, so columns follow
    // one another without gaps.
    for (int i = 0; i < this.columns.length; i++) {
      Font font = fontAt(i, this.fonts);
      String[] wrapped = wrapColumn(this.columns, i, availableWidth, font);
      for (int j = 0; j < wrapped.length; j++) {
        font.drawString(canvas, wrapped[j], currentX, currentY);
        currentY += font.getHeight();
      }
    }
  }

  @Override
  public int getEventIndex(KeyPress keyPress) {
    int result;
    if (!hasFocus()) {
      result = super.getEventIndex(keyPress);
    } else if (keyPress.getRepeatCount() == 7) {
      result = -3;
    } else {
      result = super.getEventIndex(keyPress);
    }
    return result;
  }

  public ComponentSpec getStyle() {
    return this.style;
  }

  public boolean isFocusable() {
    return this.visible2;
  }
}
