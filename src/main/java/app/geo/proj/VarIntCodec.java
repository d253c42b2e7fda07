/*
 * Encodes ints in up to five little-endian 7-bit groups for the record and tile-key streams.
 * Writing picks the shortest form for non-negative values and always uses five bytes for
 * negatives, which are treated as unsigned 32-bit. Reading accumulates up to five groups.
 */
package app.geo.proj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

// Variable-length integers: 7 bits per byte, high bit set while more bytes follow.
public class VarIntCodec {
    private VarIntCodec() { /* static class */ }

    public static int readVarInt(DataInput stream) throws IOException {
        int value = stream.readUnsignedByte();
        if (value >= 0x80) {
            int b1 = stream.readUnsignedByte();
            // Example: 300 is written as 0xAC 0x02 and decodes as 0x2C | 2<<7 = 300.
            value = (value & 0x7F) | ((b1 & 0x7F) << 7);
            if (b1 >= 0x80) {
                int b2 = stream.readUnsignedByte();
                value = value | ((b2 & 0x7F) << (7 + 7));
                if (b2 >= 0x80) {
                    int b3 = stream.readUnsignedByte();
                    value = value | ((b3 & 0x7F) << (7 + 7 + 7));
                    if (b3 >= 0x80) {
                        int b4 = stream.readUnsignedByte();
                        // Only the low 4 bits of the fifth group fit into an int; higher bits are
                        // lost.
                        value = value | ((b4 & 0x7F) << (7 + 7 + 7 + 7));
                        if (b4 >= 0x80) {
                            // Any further continuation bytes are read and dropped, so the stream
                            // ends up positioned after the whole encoding.
                            while (b4 >= 0x80) {
                                b4 = stream.readUnsignedByte();
                            }
                        }
                    }
                }
            }
        }
        return value;
    }

    public static void writeVarInt(DataOutput stream, int value) throws IOException {
        if (value < 0) {
            // Adding 2^32 gives the unsigned value: -1 becomes 0xFFFFFFFF and is written as FF FF
            // FF FF 0F, which readVarInt turns back into -1.
            long lvalue = (long) value + (1L << 32);
            // DataOutput.write(int) keeps only the low 8 bits, so OR-ing 0x80 just sets the
            // continuation flag.
            stream.write((int) (lvalue | 0x80));
            stream.write((int) ((lvalue >> 7) | 0x80));
            stream.write((int) ((lvalue >> 14) | 0x80));
            stream.write((int) ((lvalue >> 21) | 0x80));
            stream.write((int) (lvalue >> 28));
        } else if (value < 0x80) {
            stream.write(value);
        } else if (value < 0x4000) {
            stream.write((value) | 0x80);
            stream.write((value >> 7));
        } else if (value < 0x200000) {
            stream.write(value | 0x80);
            stream.write((value >> 7) | 0x80);
            stream.write((value >> 14));
        } else if (value < 0x10000000) {
            stream.write((value) | 0x80);
            stream.write((value >> 7) | 0x80);
            stream.write((value >> 14) | 0x80);
            stream.write((value >> 21));
        } else {
            stream.write((value) | 0x80);
            stream.write((value >> 7) | 0x80);
            stream.write((value >> 14) | 0x80);
            stream.write((value >> 21) | 0x80);
            stream.write((value >> 28));
        }
    }
}
