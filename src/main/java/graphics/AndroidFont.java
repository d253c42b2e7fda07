/*
 * Font drawn through one Paint shared by all instances. Each measuring or drawing call first
 * resets that Paint from this font's bold, underline, colour and size, then uses it. Sizes come
 * from computeTextSize and grow on screens wider than 200 pixels. Drawing expects the Canvas2 to
 * be a CanvasPainter and treats y as the top of the text, not the baseline.
 */
package graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.AppContext;

import app.text.Canvas2;
import app.text.Font;

public class AndroidFont implements Font {
  
  /**
   * This is read once when the class loads, so AppContext must already know the screen width by
   * then.
   */
  private static final boolean largeScreen = AppContext.getInstance().getScreenWidth() > 200;
  
  private final int baseSize;
  
  private final boolean bold;
  
  private final boolean underline;
  
  private final boolean colored;
  
  private final static Paint paint = new Paint();
  
  private int color = 0;
  
  static {
    paint.setAntiAlias(true);
  }
  
  public AndroidFont(final int size, final boolean bold, final boolean underline, final int color, final boolean coloredFlag) {
    super();
    this.baseSize = size;
    this.bold = bold;
    this.underline = underline;
    this.colored = coloredFlag;
    this.color = color;
  }
  
  private static Canvas toCanvas(Canvas2 canvas) {
    return ((CanvasPainter) canvas).getCanvas();
  }

  private Paint preparePaint() {
    // Alpha is forced opaque, so 0x00FF0000 becomes 0xFFFF0000. When colored is false, the shared
    // Paint keeps whatever colour it already had.
    if (colored) {
      paint.setColor(0xFF000000 | color);
    }
    paint.setFakeBoldText(bold);
    paint.setUnderlineText(underline);
    paint.setTextSize(computeTextSize());
    return paint;
  }
  
  @Override
  public int getHeight() {
    Paint.FontMetrics metrics = preparePaint().getFontMetrics();
    // Full line height from the top to the bottom metric, rounded up.
    return (int) Math.ceil(metrics.bottom - metrics.top);
  }
  
  @Override
  public int charWidth(final char ch) {
    char[] text = { ch };
    float[] widths = new float[1];
    preparePaint().getTextWidths(text, 0, 1, widths);
    // Fractional widths are cut off toward zero.
    return (int) widths[0];
  }

  @Override
  public int stringWidth(final String string) {
    return substringWidth(string, 0, string.length());
  }
  
  @Override
  public int substringWidth(final String string, final int offset, final int size) {
    final float x = preparePaint().measureText(string, offset, offset + size);
    return (int) x;
  }

  @Override
  public void setColor(int color) {
    this.color = color;
  }
  
  @Override
  public void drawString(final Canvas2 canvas, final String text, final int x, final int y) {
    final Paint p = preparePaint();
    final Paint.FontMetricsInt metrics = p.getFontMetricsInt();
    final float x1 = x;
    // Ascent is negative, so subtracting it moves the baseline down. Text at y=10 with ascent -14
    // sits on baseline 24.
    final float y1 = y - metrics.ascent;
    toCanvas(canvas).drawText(text, x1, y1, p);
  }
  
  
  @Override
  public void drawSubstring(final Canvas2 canvas, final String text, final int offset, final int length, final int x, final int y) {
    final Paint p = preparePaint();
    final Paint.FontMetricsInt metrics = p.getFontMetricsInt();
    final float x1 = x;
    final float y1 = y - metrics.ascent;
    toCanvas(canvas).drawText(text, offset, offset + length, x1, y1, p);
  }
  
  @Override
  public int getColor() {
    return this.color;
  }

  @Override
  public int getAscent() {
    Paint.FontMetricsInt metrics = preparePaint().getFontMetricsInt();
    // Uses top rather than ascent, so the value can exceed the shift that drawString applies.
    return - metrics.top;
  }
  
  public int computeTextSize() {
    // For example, baseSize 4 gives 20, or 30 on a large screen. Integer division truncates, so 21
    // becomes 31.
    int size = baseSize * 2 + 12;
    if (largeScreen) {
      size = (size * 3) / 2;
    }
    return size;
  }
}
