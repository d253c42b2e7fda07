package graphics;

import android.content.Context;

import app.text.Font;
import app.text.Image;
import app.text.ImageFactory;
import app.text.StyleFactory;

import java.io.IOException;

import java.util.Map;

/**
 * Android implementation of {@link ImageFactory} that creates {@link BitmapImage}s.
 */
public class GraphicsFactory implements ImageFactory, StyleFactory {

  private final Context  context;
  
  /**
   * Set through setDrawableIds and handed to BitmapImage unchanged. It stays null until set.
   */
  private Map drawableIds;

  public GraphicsFactory(Context context) {
    this.context = context;
  }

  /**
   * @see app.text.ImageFactory#createImage(int, int)
   */
  @Override
  public Image createImage(int width, int height) {
    return new BitmapImage(width, height);
  }
  
  /**
   * @see app.text.ImageFactory#createImage(int, int, boolean)
   */
  @Override
  public Image createImage(int width, int height, boolean alpha) {
    return new BitmapImage(width, height, alpha);
  }
  
  /**
   * Loads by name with automatic scaling enabled.
   */
  @Override
  public Image loadImage(String name) throws IOException {
    if (drawableIds == null) {
    }
    return new BitmapImage(context, drawableIds, name, AutoScaleMode.AUTO_SCALE_ENABLED);
  }

  @Override
  public Image createImage(byte[] bytes, int offset,int length) {
    return new BitmapImage(bytes, offset, length);
  }
  
  /**
   * processAlpha is forwarded unchanged, together with the pixel array and its dimensions.
   */
  @Override
  public Image createRgbImage(int[] rgb, int width, int height, boolean processAlpha) {
    return new BitmapImage(rgb, width, height, processAlpha);
  }

  public void setDrawableIds(Map drawableIds) {
    this.drawableIds = drawableIds;
  }

  /**
   * Loads by key with automatic scaling disabled.
   */
  @Override
  public Image loadImageCached(String key) throws IOException {
    if (drawableIds == null) {
    }
    return new BitmapImage(context, drawableIds, key, AutoScaleMode.AUTO_SCALE_DISABLED);
  }

  /**
   * Fonts drawn with android.graphics.Paint; the third flag underlines, and the colour applies
   * only when canonical is set.
   */
  @Override
  public Font getFont(int size, boolean bold, boolean italic, int argb, boolean canonical) {
    return new AndroidFont(size, bold, italic, argb, canonical);
  }
}
