/*
 * Wraps one child widget with a 4-pixel inset, sizing the container's height to the child's plus
 * 8. An enabled flag governs focusability and also gates rectangle queries, so a disabled panel
 * answers them false. Keys go to the container logic first. Only when that yields -1 does a
 * focused panel map repeat count 7 to -3.
 */
package app.widget;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.ui.Widget;
import app.ui.WidgetContainer;
import app.ui.WidgetPainter;
import app.ui4.ComponentSpec;
import app.ui4.UiHelper;
import geometry.Rect2;

public class IconPanel extends WidgetContainer {
  private boolean enabled;
  private ComponentSpec style;

  public IconPanel(int x, int y, int width, Widget component) {
    super(x, y, width, component.getHeight() + 8);
    this.enabled = true;
    this.style = null;
    // Placing the child at 4,4 matches the extra 8 pixels of height, giving equal margins above
    // and below.
    component.setX(4);
    component.setY(4);
    addChild(component);
  }

  @Override
  protected boolean queryRectChecked(int step, Rect2 rect, boolean focusable) {
    return isFocusable() && super.queryRectChecked(step, rect, focusable);
  }

  @Override
  protected int hitTestSecondary(MotionSample motion, int x, int y) {
    return motion.isMotionActive() ? -3 : -1;
  }

  @Override
  protected void paintContent(Canvas2 canvas, int x, int y) {
    if (hasFocus()) {
      WidgetPainter.drawPanel(canvas, x, y, this);
    }
    super.paintContent(canvas, x, y);
  }

  @Override
  public int getEventIndex(KeyPress keyPress) {
    int result = super.getEventIndex(keyPress);
    if (result == -1) {
      if (!hasFocus()) {
        result = -1;
      } else {
        switch (keyPress.getRepeatCount()) {
          case 7:
            result = -3;
            break;
          default:
            result = -1;
            break;
        }
      }
    }
    return result;
  }

  public ComponentSpec getStyle() {
    return this.style;
  }

  /**
   * Returns null without a style or item list. Otherwise it concatenates the item texts with no
   * separator, giving an empty string when there are none.
   */
  public String getText() {
    if (this.style == null || this.style.items == null) {
      return null;
    }
    StringBuffer builder = new StringBuffer();
    String[] texts = UiHelper.getTexts(this.style.items);
    for (int i = 0; i < texts.length; i = i + 1) {
      builder.append(texts[i]);
    }
    return builder.toString();
  }

  public void setStyle(ComponentSpec componentSpec) {
    this.style = componentSpec;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isFocusable() {
    return this.enabled;
  }
}
