/*
 * Canvas2 adapter that forwards drawing to an android Canvas through one Paint per painter. The
 * Canvas can be swapped with setCanvas. Each draw or fill call sets the Paint's style first, so
 * stroke and fill calls can be mixed in any order. setColor forces colours opaque, while
 * setColorWithAlpha keeps the alpha. Text goes through the current Font, and image blits expect a
 * BitmapImage. The static rectangles are scratch objects that every instance reuses.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;

import app.text.Canvas2;
import app.text.Font;
import app.text.Image;

/**
   * An implementation of the {@link Canvas2} interface. Delegates all of it's operations 
   * to an {@link Canvas} instance.
   *
   */
public class CanvasPainter implements Canvas2 {

  /**
   * Replaced by setCanvas, and every call draws to whichever Canvas is current.
   */
  private Canvas canvas;
  
  /**
   * Null until setFont is called, and drawString needs it set.
   */
  private Font font;

  private final Paint paint = new Paint();
  
  /**
   * Static scratch objects that each using call overwrites, whichever painter makes it.
   */
  private static final Rect srcRect = new Rect();
  
  private static final Rect dstRect = new Rect();

  private static final Rect clipBounds = new Rect();
  
  private static final RectF arcBounds = new RectF();
  
  public CanvasPainter(Canvas canvas) {
    // Width 1 is the baseline stroke. drawArc raises it to 2 temporarily and then restores
    // it.
    paint.setStrokeWidth(1);
    this.canvas = canvas;
  }

  public Canvas getCanvas() {
    return this.canvas;
  }

  @Override
  public int getColor() {
    return paint.getColor();
  }

  @Override
  public void setColor(int argb) {
    // The alpha bits are replaced, so 0x80FF0000 becomes 0xFFFF0000. Use setColorWithAlpha to keep
    // translucency.
    paint.setColor(0xFF000000 | argb);
  }

  @Override
  public void translate(int x, int y) {
    canvas.translate(x, y);
  }

  @Override
  public void setClip(int x, int y, int width, int height) {
    // Op.REPLACE discards the current clip instead of intersecting with it, unlike clipRect.
    canvas.clipRect(new Rect(x, y, x + width, y + height), Op.REPLACE);
  }

  @Override
  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    paint.setStyle(Style.STROKE);
    canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight,
        paint);
  }

  public void setCanvas(Canvas canvas) {
    this.canvas = canvas;
  }

  @Override
  public void drawString(String str, int x, int y) {
    // Throws NullPointerException when no font has been set.
    font.drawString(this, str, x, y);
  }

  @Override
  public void drawImage(Image image, int x, int y) {
    if (image != null) {
      image.drawTo(this, x, y);
    }
  }

  @Override
  public void setFont(Font font) {
    this.font = font;
  }

  @Override
  public boolean drawImageClipped(Image image, int x, int y, int width,
      int height, int clipX, int clipY, int clipW, int clipH) {
    if (image == null) {
      return false;
    }
    // The cast assumes a BitmapImage, and any other Image type throws ClassCastException.
    Bitmap bitmap = ((BitmapImage) image).getBitmap();
    if (bitmap == null) {
      return false;
    }
    // The source region is stretched into the destination box, so one call both crops and scales.
    // ScaledImage relies on this.
    srcRect.set(clipX, clipY, clipX + clipW, clipY + clipH);
    dstRect.set(x, y, x + width, y + height);
    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    return true;
  }

  @Override
  public boolean setColorWithAlpha(int argb) {
    paint.setColor(argb);
    return true;
  }
  
  @Override
  public boolean setAntiAlias(boolean smooth) {
    paint.setAntiAlias(smooth);
    return true;
  }

  @Override
  public int getClipX() {
    // Returns 0 when getClipBounds reports an empty clip. The same holds for the other clip
    // getters.
    return canvas.getClipBounds(clipBounds) ? clipBounds.left : 0;
  }
  
  @Override
  public void clipRect(int x, int y, int width, int height) {
    canvas.clipRect(x, y, x + width, y + height);
  }

  @Override
  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    paint.setStyle(Style.FILL);
    canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, paint);
  }

  @Override
  public int getClipY() {
    return canvas.getClipBounds(clipBounds) ? clipBounds.top : 0;
  }
  
  @Override
  public void fillRect(int x, int y, int width, int height) {
    paint.setStyle(Style.FILL);
    canvas.drawRect(x, y, x + width, y + height, paint);
  }

  @Override
  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    Path path = new Path();
    path.moveTo(x1, y1);
    path.lineTo(x2, y2);
    path.lineTo(x3, y3);
    // Closes the outline back to the first point before filling.
    path.lineTo(x1, y1);
    paint.setStyle(Style.FILL);
    canvas.drawPath(path, paint);
  }

  @Override
  public int getClipWidth() {
    return canvas.getClipBounds(clipBounds) ? clipBounds.width() : 0;
  }
  
  @Override
  public void drawRect(int x, int y, int width, int height) {
    paint.setStyle(Style.STROKE);
    canvas.drawRect(x, y, x + width, y + height, paint);
  }

  @Override
  public void drawArc(int x, int y, int width, int height, int start,
      int sweep) {
    // Anti-aliasing is switched on for the arc and switched off afterwards, whatever it was
    // before.
    setAntiAlias(true);
    arcBounds.set(x, y, x + width, y + height);
    paint.setStyle(Style.STROKE);
    float oldStrokeWidth = paint.getStrokeWidth();
    paint.setStrokeWidth(2f);
    // Maps the start and sweep to the Canvas's angles. For example, start 0 with sweep 90 gives a
    // Canvas start of -180.
    canvas.drawArc(arcBounds, start - 90 - sweep, sweep, false, paint);
    paint.setStrokeWidth(oldStrokeWidth);
    setAntiAlias(false);
  }

  @Override
  public int getClipHeight() {
    return canvas.getClipBounds(clipBounds) ? clipBounds.height() : 0;
  }

  @Override
  public void drawLine(int x1, int y1, int x2, int y2) {
    // The endpoint with the larger coordinate is extended by one pixel, and on a tie the second
    // one is. So (0,0) to (5,0) draws from (0,0) to (6,1).
    if(x1 > x2)
      x1++;
    else
      x2++;
    if(y1 > y2)
      y1++;
    else
      y2++;
    canvas.drawLine(x1, y1, x2, y2, paint);
  }

  @Override
  public void fillArc(int x, int y, int width, int height, int start,
      int sweep) {
    RectF oval = new RectF(x, y, x+width, y+height);
    paint.setStyle(Style.FILL);
    // Uses the same angle shift as drawArc. For example, start 90 with sweep 45 gives a
    // Canvas start of -45.
    canvas.drawArc(oval, start-90-sweep, sweep, false, paint);
  }

  @Override
  public Font getFont() {
    return font;
  }

}
