package graphics;

import android.content.Context;

import app.text.Image;
import app.text.ImageFactory;

import java.util.Map;

/**
 * Android implementation of {@link ImageFactory} that creates {@link BitmapImage}s.
 */
public class GraphicsFactory implements ImageFactory {

  private final Context  context;
  
  /**
   * Set through setFontMap and handed to BitmapImage unchanged. It stays null until set.
   */
  private Map fontMap;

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
   * @see app.text.ImageFactory#createImageAlpha(int, int, boolean)
   */
  @Override
  public Image createImageAlpha(int i3, int i4, boolean b) {
    return new BitmapImage(i3, i4, b);
  }
  
  /**
   * Loads by name with automatic scaling enabled.
   */
  @Override
  public Image loadImage(String name) {
    if (fontMap == null) {
    }
    return new BitmapImage(context, fontMap, name, AutoScaleMode.AUTO_SCALE_ENABLED);
  }

  @Override
  public Image createImageFromBytes(byte[] bytes, int offset,int length) {
    return new BitmapImage(bytes, offset, length);
  }
  
  /**
   * processAlpha is forwarded unchanged, together with the pixel array and its dimensions.
   */
  @Override
  public Image createImageFromRgb(int[] rgb, int width, int height, boolean processAlpha) {
    return new BitmapImage(rgb, width, height, processAlpha);
  }

  public void setFontMap(Map fontMap) {
    this.fontMap = fontMap;
  }

  /**
   * Loads by key with automatic scaling disabled.
   */
  @Override
  public Image loadImageCached(String key) {
    if (fontMap == null) {
    }
    return new BitmapImage(context, fontMap, key, AutoScaleMode.AUTO_SCALE_DISABLED);
  }
  
}
