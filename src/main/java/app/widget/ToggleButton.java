package app.widget;

import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;
import app.text.GlyphProvider;
import app.text.TextLayout;
import app.ui.Widget;
import app.ui.WidgetPainter;
import app.ui4.UiHelper;

/**
 * Touch toggle that paints either as an icon glyph chosen by the checked flag (state 0) or as a
 * framed label button (state 1); other state values paint nothing. hitTest clears the pressed flag
 * and delegates. hitTestSecondary sets pressed again for any motion that is neither a move nor a
 * cancel, and pressed selects the highlight glyph and the darker label shading.
 */
public class ToggleButton extends Widget {
  private Font font;
  private char onGlyph;
  private char offGlyph;
  private String label;
  private boolean checked;
  private boolean pressed;
  private GlyphProvider iconFont;
  private int state;

  private char currentGlyph() {
    return this.checked ? this.onGlyph : this.offGlyph;
  }

  private void drawGlyph(Canvas2 canvas, int x, int y) {
    UiHelper uiHelper = UiHelper.getInstance();
    if (this.pressed && this.checked) {
      // Centres the highlight glyph over an icon-unit box: glyph width 40 and unit 30 give dx = 5,
      // so it is drawn 5 pixels left of x.
      int dx = (this.iconFont.getGlyphWidth(UiHelper.glyphXUpper) - uiHelper.getIconUnit()) / 2;
      int dy = (this.iconFont.getGlyphHeight(UiHelper.glyphXUpper) - uiHelper.getFooterOffset()) / 2;
      this.iconFont.drawGlyph(UiHelper.glyphXUpper, canvas, x - dx, y - dy);
    }
    this.iconFont.drawGlyph(currentGlyph(), canvas, uiHelper.getTouchIconOffset() + x, uiHelper.getNavBarOffset() + y);
  }

  private void drawLabel(Canvas2 canvas, int x, int y) {
    if (this.pressed) {
      WidgetPainter.fillVerticalGradient(canvas, 8104929, 155334, x, y, getWidth(), getHeight());
      canvas.setColor(-1);
    } else {
      WidgetPainter.fillVerticalGradient(canvas, 16382715, 13160156, x, y, getWidth(), getHeight());
      canvas.setColor(-11842741);
    }
    canvas.drawRect(x, y, getWidth(), getHeight());
    // The label is centred by halving the spare width and height; a label wider than the button
    // gets a negative offset.
    int dx = (getWidth() - this.font.stringWidth(this.label)) / 2;
    int dy = (getHeight() - this.font.getHeight()) / 2;
    TextLayout.drawTextFull(canvas, this.font, this.label, dx + x, dy + y, new int[2], UiHelper.getInstance().getMainLayout(), TextLayout.FONT_PROVIDER);
  }

  @Override
  protected int hitTestSecondary(MotionSample motion, int x, int y) {
    if (!motion.isActionMove()) {
      if (!motion.isActionCancel()) {
        this.pressed = true;
      }
    }
    // Down returns -2, other active motion returns 3 only when checked, and everything else
    // returns -2.
    if (motion.isActionDown()) {
        return -2;
    }
    if (motion.isMotionActive()) {
        return this.checked ? 3 : -2;
    }
    return -2;
  }

  @Override
  public int hitTest(MotionSample motion, int x, int y) {
    this.pressed = false;
    return super.hitTest(motion, x, y);
  }

  @Override
  protected void paintContent(Canvas2 canvas, int x, int y) {
    switch (this.state) {
      case 0:
        drawGlyph(canvas, x, y);
        return;
      case 1:
        drawLabel(canvas, x, y);
        break;
    }
  }
}
