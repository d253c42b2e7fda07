/*
 * Lazily scaled view of a region of a BitmapImage. Width and height are reported straight from the
 * constructor. The scaled bitmap is built only when pixels, graphics or further scaling are
 * needed, by stretching the source region onto a new BitmapImage through drawImageClipped, and it
 * is kept afterwards. Until that cache exists, drawTo draws from the source directly.
 */
package graphics;

import android.graphics.Bitmap;

import app.text.Canvas2;
import app.text.Image;

class ScaledImage extends BitmapImage {
  
  private final BitmapImage source;
  
  private final int width;
  
  private final int height;
  
  private final int srcX;

  private final int srcY;

  private final int srcWidth;

  private final int srcHeight;
  
  private BitmapImage cached = null;

  public ScaledImage(BitmapImage image, int w, int h, int srcX, int srcY, int srcWidth, int srcHeight) {
    super(null);
    // The source is prepared once here, before any later clipped draw reads from it.
    image.prepare();
    this.source = image;
    this.width = w;
    this.height = h;
    this.srcX = srcX;
    this.srcY = srcY;
    this.srcWidth = srcWidth;
    this.srcHeight = srcHeight;
  }

  private BitmapImage getScaledImage() {
    if (cached == null) {
      cached = new BitmapImage(width, height);
      final Canvas2 g = cached.getGraphics();
      // A false return throws UnsupportedOperationException. Because cached is already assigned, a
      // later call returns the unfilled image without retrying.
      if (g.drawImageClipped(source, 0, 0, width, height, srcX, srcY, srcWidth, srcHeight)) {
        return cached;
      }
      throw new UnsupportedOperationException("Graphics cannot scale image: " + cached.getGraphics());
    } else {
      return cached;
    }
  }
  
  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public Image scale(int width, int height) {
    return getScaledImage().scale(width, height);
  }

  @Override
  public Image scaleRegion(int x, int y, int width, int height, int targetWidth, int targetHeight) {
    return getScaledImage().scaleRegion(x, y, width, height, targetWidth, targetHeight);
  }

  @Override
  public void drawTo(Canvas2 graphics, int x, int y) {
    if (cached == null) {
      // Scales the region straight onto the target on every call, without building the cache.
      graphics.drawImageClipped(source, x, y, width, height, srcX, srcY, srcWidth, srcHeight);
    } else {
      cached.drawTo(graphics, x, y);
    }
  }

  @Override
  public void getRgb(int[] rgb, int offset, int scanLen, int x, int y, int width, int height) {
    getScaledImage().getRgb(rgb, offset, scanLen, x, y, width, height);
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public Canvas2 getGraphics() {
    return getScaledImage().getGraphics();
  }
  
  @Override
  public Bitmap getBitmap() {
    return getScaledImage().getBitmap();
  }
}
