package app.codec;

/**
 * An int as the four big-endian bytes that stored flags and settings use.
 */
public class IntCodec {
    private IntCodec() {
    }

    public static byte[] toBytes(int value) {
        return new byte[] {
            (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value
        };
    }

    /** Reads the first four bytes. */
    public static int fromBytes(byte[] data) {
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8
                | (data[3] & 0xff);
    }
}
