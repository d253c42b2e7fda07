package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A {@link BitmapImage} that keeps its encoded bytes and decodes them on first use; flush drops
 * the decoded pixels again.
 */
public class EncodedImage extends BitmapImage {

  private final byte[] bytes;

  private final int offset;

  private final int length;

  public EncodedImage(byte[] bytes, int offset, int length) {
    super((Bitmap) null);
    this.bytes = bytes;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public void prepare() {
    if (bitmap == null) {
      bitmap = BitmapFactory.decodeByteArray(bytes, offset, length);
    }
  }

  @Override
  public void flush() {
    super.flush();
    // The mutable copy that getGraphics drew on cannot be decoded again, so it is kept.
    if (bitmap != null && !bitmap.isMutable()) {
      bitmap = null;
    }
  }
}
