package image;

/**
 * Compact JPEG, the form in which tile servers may send JPEG images: the byte 'C' followed by the
 * JPEG stream without its start-of-image marker (FF D8).
 */
public final class CompactJpegDecoder {
  private CompactJpegDecoder() {
  }

  /** Returns the plain JPEG for compact data; throws UnsupportedOperationException otherwise. */
  public static byte[] decode(byte[] data) {
    if (data == null || data.length < 1 || data[0] != 'C') {
      throw new UnsupportedOperationException("Not a compact JPEG");
    }
    byte[] jpeg = new byte[data.length + 1];
    jpeg[0] = (byte) 0xFF;
    jpeg[1] = (byte) 0xD8;
    System.arraycopy(data, 1, jpeg, 2, data.length - 1);
    return jpeg;
  }
}
