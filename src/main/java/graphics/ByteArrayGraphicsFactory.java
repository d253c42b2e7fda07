package graphics;

import android.content.Context;

import app.text.Image;

/**
 * A {@link GraphicsFactory} that creates byte-array images as {@link EncodedImage}s.
 */
public class ByteArrayGraphicsFactory extends GraphicsFactory {

  public ByteArrayGraphicsFactory(Context context) {
    super(context);
  }

  /**
   * Only byte decoding is overridden, returning EncodedImage. All other images still come from
   * GraphicsFactory.
   */
  @Override
  public Image createImage(byte[] bytes, int offset, int length) {
    return new EncodedImage(bytes, offset, length);
  }
}
