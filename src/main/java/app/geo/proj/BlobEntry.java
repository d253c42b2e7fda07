/*
 * Holds an integer key, an opaque byte payload and a layer number as the record with type id 6.
 * read() and write() share one layout: var-int key, 4-byte length, the raw bytes, then one layer
 * byte. The style is not stored on the stream, so read() always attaches Style.getDefault().
 */
package app.geo.proj;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BlobEntry implements Record {
    private int       key;
    private byte[]    data;
    private Style     tags;
    private int       layer;

    public BlobEntry(int key, byte[] data, int layer, Style tags) {
        this.key = key;
        this.data = data;
        this.layer = layer;
        this.tags = tags;
    }

    public static BlobEntry read(DataInput stream, StyleTable styleTable) throws IOException {
        int key = VarIntCodec.readVarInt(stream);
        // The length prefix is a signed 4-byte int that matches write(); readBytes rejects
        // negative values.
        byte[] data = readBytes(stream, stream.readInt());
        // readByte is signed, so only layers from -128 to 127 come back unchanged, because write()
        // keeps just the low 8 bits.
        int layer = stream.readByte();
        return new BlobEntry(key, data, layer, Style.getDefault());
    }

    // Reads in chunks so the buffer only grows as far as the stream actually delivers data.
    private static byte[] readBytes(DataInput stream, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid blob length: " + length);
        }
        // A zero length gives a zero-sized chunk and skips the loop, which returns an empty array.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // readFully throws EOFException if the stream ends before n bytes arrive.
            stream.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public void write(TileKey tileKey, DataOutput stream) throws IOException {
        VarIntCodec.writeVarInt(stream, key);
        stream.writeInt(data.length);
        stream.write(data);
        stream.writeByte(layer);
    }

    public byte[] getData() {
      return data;
    }

    @Override
    public Style getTags() {
        return tags;
    }

    @Override
    public int getTypeId() {
        return 6;
    }

    @Override
    public int getLayer() {
        return layer;
    }
}
