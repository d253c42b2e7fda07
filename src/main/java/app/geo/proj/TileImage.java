/*
 * Serializes one tile image as a magic int, a varint version, the tile key, its width and height,
 * and length-prefixed bytes. `read` rejects a wrong magic, any version other than the current one
 * and negative lengths. The constructor decodes data that starts with 'C' as Compact JPEG, so the
 * instance keeps the decoded bytes.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TileImage implements TileRecord {
  /**
   * This must be the first int of every tile image; `read` checks it before anything else.
   */
  private static final int TILE_MAGIC = 1146241364;
  /**
   * Only this exact version is accepted, with no fallback for older or newer ones.
   */
  private static final int CURRENT_VERSION = 7;

  private final TileKey key;
  private final int width;
  private final int height;
  private final byte[] data;

  public TileImage(TileKey key, int width, int height, byte[] data) throws IOException {
    this.key = key;
    this.width = width;
    this.height = height;
    // Only non-empty data whose first byte is 'C' is decoded; null, empty or other data is kept as
    // given.
    if ((data != null) && (data.length != 0) && (data[0] == 'C')) {
      try {
        this.data = image.CompactJpegDecoder.decode(data);
      } catch (UnsupportedOperationException ex) {
        // The decoder's `UnsupportedOperationException` is turned into an `IOException`, so
        // callers see one error type for bad input.
        throw new IOException("Input image is not Compact JPEG");
      }
    } else {
      this.data = data;
    }
  }

  public static TileImage read(DataInput input) throws IOException {
    int tileMagic = input.readInt();
    if (tileMagic != TILE_MAGIC) {
      throw new IOException("TILE_MAGIC expected: " + tileMagic);
    }
    int version = VarIntCodec.readVarInt(input);
    if (version != CURRENT_VERSION) {
      throw new IOException("Version mismatch: " + CURRENT_VERSION 
          + " expected, " + version + " found");
    }
    TileKey key = TileKey.read(input);
    int width = VarIntCodec.readVarInt(input);
    int height = VarIntCodec.readVarInt(input);
    int length = VarIntCodec.readVarInt(input);
    // A negative length is rejected before the array is allocated.
    if (length < 0) {
      throw new IOException("Invalid image data length: " + length);
    }
    byte[] data = new byte[length];
    input.readFully(data);
    return new TileImage(key, width, height, data);
  }

  /**
   * Lets callers write raw image bytes without building an instance, and without the Compact JPEG
   * decoding the constructor does.
   */
  public static void write(
      TileKey key, int width, int height, byte[] data, DataOutput output)
      throws IOException {
    output.writeInt(TILE_MAGIC);
    VarIntCodec.writeVarInt(output, CURRENT_VERSION);
    key.write(output);
    VarIntCodec.writeVarInt(output, width);
    VarIntCodec.writeVarInt(output, height);
    VarIntCodec.writeVarInt(output, data.length);
    output.write(data);
  }
  
  @Override
  public TileKey getTileKey() {
    return key;
  }

  @Override
  public void write(DataOutput output) throws IOException {
    // This writes the stored data, which after decoding in the constructor is the decoded form and
    // not the original compact input.
    write(key, width, height, data, output);
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public boolean isEmpty() {
    // Always reports non-empty, whatever the data.
    return false;
  }
}
