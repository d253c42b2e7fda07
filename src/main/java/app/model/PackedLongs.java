/*
 * Converts between field 1 of a message, a byte array, and an array of longs. Each 8-byte group is
 * read little-endian and passed through DoubleCodec.decode. toMessage reverses this with
 * DoubleCodec.encode and writeLong.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.geo.DoubleCodec;

public class PackedLongs {
  
  /**
   * Null when the default constructor was used or the input held fewer than 8 bytes.
   */
  private long[] values;
  
  public PackedLongs() {
  }
  public PackedLongs(ProtoMessage input) {
    int pos = 0;
    byte[] bytes = input.getBytes(1);
    if (bytes != null) {
      // Trailing bytes beyond a multiple of 8 are ignored; 20 bytes give 2 values.
      int groups = bytes.length / 8;
      if (groups > 0) {
        values = new long[groups];
        StringBuffer log = new StringBuffer();
        for (int i = 0; i < groups; i++) {
          long lng = readLong(bytes, pos);
          values[i] = DoubleCodec.decode(lng);
          pos += 8;
        }
      }
    }
  }
  /**
   * Little-endian: bytes 01 02 followed by six zeros give 0x0201, which is 513. The bytes never
   * overlap, so the additions act like ORs.
   */
  private long readLong(byte[] data, int from) {
    long number = 0;
    int pos = 0;
    for (int i = from; i < from + 8; i++) {
      int b = data[i] & 0xFF;
      number += (long) b << pos;
      pos += 8;
    }   
    return number;
  }
  /**
   * Writes the low byte first, matching readLong. Only 8 shifts happen, so sign extension never
   * reaches the output.
   */
  private void writeLong(long data, int pos, byte[] buff) {
    for (int i = 0; i < 8; i++) {
      int b = (int) (0xFF & data);
      buff[pos] = (byte) b;
      data >>= 8;
      pos++;
    }
  }
  public ProtoMessage toMessage() {
    ProtoMessage message =
        new ProtoMessage(DescriptorRegistry.imageDataDescriptor);
    // With no values the message is returned without field 1.
    if (values != null) {
      byte[] data = new byte[values.length * 8];
      int pos = 0;
      for (int i = 0; i < values.length; i++) {
        long number = DoubleCodec.encode(values[i]);
        writeLong(number, pos, data);
        pos += 8;
      }
      message.setBytes(1, data);
    }
    return message;
  }
  
  public long[] getValues() {
    return values;
  }
}
