/*
 * Wraps an InputStream so that at most a fixed number of bytes can be read through it, using an
 * internal buffer of at most 4096 bytes. Both read methods call fillBuffer first. It refills only
 * when the buffer is used up, and it stops for good once the limit is spent or the wrapped stream
 * returns no data.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    private InputStream in;
    private byte[] buffer;
    private int count;
    private int position;
    private int remaining;

    public LimitedInputStream(InputStream in, int limit) {
        this.in = in;
        this.remaining = limit;
        // A limit below 4096 gets a buffer of exactly that size. A limit of 0 gives an empty
        // buffer, but fillBuffer returns false before any read. A negative limit makes the array
        // allocation throw NegativeArraySizeException.
        this.buffer = new byte[Math.min(limit, 0x1000)];
    }

    private boolean fillBuffer() throws IOException {
        if (remaining <= 0) {
            return false;
        }
        if (position >= count) {
            // Never asks for more than is still allowed, so a limit of 5000 reads at most 4096 and
            // then 904.
            count = in.read(buffer, 0, Math.min(remaining, buffer.length));
            if (count <= 0) {
                // Zeroing remaining makes every later call return -1 without touching the wrapped
                // stream again.
                remaining = 0;
                return false;
            }
            position = 0;
        }
        return true;
    }

    public int available() {
        // Counts only bytes already buffered, not any still waiting in the wrapped stream.
        return Math.max(0, count - position);
    }

    public int read() throws IOException {
        if (!fillBuffer()) {
            return -1;
        }
        remaining--;
        return buffer[position++] & 255;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (!fillBuffer()) {
            return -1;
        }
        // Copies only what is buffered, so one call may return fewer than len bytes even when more
        // remain.
        int avail = Math.min(len, count - position);
        System.arraycopy(buffer, position, b, off, avail);
        position += avail;
        remaining -= avail;
        return avail;
    }
}
