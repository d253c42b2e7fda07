/*
 * Base for focusable text widgets: holds the font, text and left/right pads, and derives the
 * usable text width from them. The vertical padding depends on whether the app runs with a touch
 * UI.
 */
package app.widget;

import app.core.AppContext;
import app.text.Font;
import app.ui.Widget;

public abstract class BaseTextItem extends Widget {
  protected int leftPad;
  protected final Font font;
  protected String text;
  protected int rightPad;

  public BaseTextItem(int x, int y, int width, int height, int start, int end, Font font) {
    super(x, y, width, height);
    this.font = font;
    this.leftPad = start;
    this.rightPad = end;
  }

  public static int getPadding() {
    return AppContext.getInstance().isTouchUi() ? 8 : 2;
  }

  protected int getWidthFor(int index) {
    return getAvailableWidth();
  }

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public boolean isFocusable() {
    return true;
  }

  protected int getAvailableWidth() {
    // Two pixels are reserved besides both pads; width 100 with pads 4 and 4 gives 90.
    return getWidth() - leftPad - rightPad - 2;
  }

  public int getPaddingOffset() {
    return getPadding();
  }
}
