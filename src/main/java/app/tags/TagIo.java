/*
 * Static helpers for reading fields from a ProtoMessage without failing, and for framing messages
 * on a data stream. Each getter returns a default when the message is null or lacks the field. It
 * also returns the default when the typed accessor throws ClassCastException, and the numeric and
 * boolean getters do the same for IllegalArgumentException. A block on the stream is an int length
 * followed by that many bytes. writeTag always writes a positive length, while openInputStream and
 * readTag treat a negative length as a compressed block and record that in a static flag.
 */
package app.tags;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;

import app.io.LimitedInputStream;
import app.core.AppContext;

public final class TagIo {
    /**
     * Static and shared by every caller; openInputStream sets it to true on the first negative
     * length it reads, and nothing in this class sets it back to false.
     */
    public static boolean compressed = false;

    private TagIo() {
    }

    /**
     * Builds the copy by parsing the source's raw stream into a new message of the same spec, so
     * the copy holds whatever that stream yields.
     */
    public static ProtoMessage copyTag(ProtoMessage src) throws IOException {
        ProtoMessage dest = new ProtoMessage(src.getSpec());
        dest.parse(src.getRawStream());
        return dest;
    }

    /**
     * Same as getString except that a null message, an absent field or a wrong type gives null
     * instead of "".
     */
    public static String getStringOrNull(ProtoMessage msg, int field) {
        String value = null;
        try {
            if (msg != null && msg.has(field)) {
                value = msg.getString(field);
            }
        } catch (ClassCastException e) {
        }
        return value;
    }

    /**
     * Gives false for a null message, an absent field, or when getBool throws
     * IllegalArgumentException or ClassCastException.
     */
    public static boolean getBoolean(ProtoMessage msg, int field) {
        boolean value = false;
        try {
            if (msg != null && msg.has(field)) {
                value = msg.getBool(field);
            }
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        }
        return value;
    }

    public static String getString(ProtoMessage msg, int field) {
        String value = "";
        try {
            if (msg != null && msg.has(field)) {
                value = msg.getString(field);
            }
        } catch (ClassCastException e) {
        }
        return value;
    }

    /**
     * Uses getIntOr with default 0, so an absent field and a stored 0 look the same.
     */
    public static int getInt(ProtoMessage msg, int field) {
        return getIntOr(msg, field, 0);
    }

    public static long getLong(ProtoMessage msg, int field) {
        long value = 0L;
        try {
            if (msg != null && msg.has(field)) {
                value = msg.getLong(field);
            }
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        }
        return value;
    }

    /**
     * Returns null unless the field's length is greater than minLength. For example, a length of 5
     * with minLength 5 gives null, while a length of 6 gives getSubstring(field, 5).
     */
    public static String getStringPart(ProtoMessage msg, int field, int minLength) {
        String value = null;
        try {
            if (msg == null || !msg.has(field) || msg.getLength(field) <= minLength) {
                value = null;
            } else {
                value = msg.getSubstring(field, minLength);
            }
        } catch (ClassCastException e) {
        }
        return value;
    }

    /**
     * Any failure, including bytes left over after parsing, is rethrown unchecked through
     * sneakyThrow, so callers can still receive an IOException that the signature does not
     * declare.
     */
    public static ProtoMessage readTag(FieldSpec spec, DataInput in) {
        try {
            ProtoMessage msg = new ProtoMessage(spec);
            InputStream stream = openInputStream(in);
            msg.parse(stream);
            // the message must consume the whole length-prefixed block
            if (stream.read() != -1) {
                // Thrown with no message; the catch below passes it on unchanged.
                throw new IOException();
            }
            return msg;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Needs a DataInput that is also an InputStream, or the cast throws ClassCastException. The
     * bound is the absolute value of the length, so a prefix of -120 reads 120 bytes and then
     * decompresses them.
     */
    public static InputStream openInputStream(DataInput input) throws IOException {
        int size = input.readInt();
        LimitedInputStream limited = new LimitedInputStream((InputStream) input, Math.abs(size));
        InputStream stream = limited;
        // a negative length marks a compressed block
        if (size < 0) {
            compressed = true;
            stream = AppContext.decompress(limited);
        }
        return stream;
    }

    /**
     * Serialises into a buffer first because the length prefix must be written before the bytes.
     * The length is never negative, so blocks written here are read back without decompression.
     */
    public static void writeTag(DataOutput out, ProtoMessage msg) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        msg.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * Returns null when the message is null or has no such field, which lets the nested getters
     * below pass the result straight on.
     */
    public static ProtoMessage getChild(ProtoMessage msg, int field) {
        ProtoMessage child = null;
        if (msg != null && msg.has(field)) {
            child = msg.getMessage(field);
        }
        return child;
    }

    /**
     * Always creates a new child with createMessage and adds it under the field; it does not look
     * for an existing child first.
     */
    public static ProtoMessage getOrCreateChild(ProtoMessage parent, int field) {
        ProtoMessage child = parent.createMessage(field);
        parent.addMessage(field, child);
        return child;
    }

    /**
     * Returns "" if either the submessage or the field is missing, because getString accepts the
     * null that getChild returns.
     */
    public static String getNestedString(ProtoMessage msg, int submsg, int field) {
        String result = "";
        try {
            ProtoMessage child = getChild(msg, submsg);
            result = getString(child, field);
        } catch (ClassCastException e) {
        }
        return result;
    }

    /**
     * Returns defaultValue when the submessage is missing, the field is missing or the value has
     * the wrong type.
     */
    public static int getNestedInt(ProtoMessage msg, int submsg, int field, int defaultValue) {
        int result = defaultValue;
        try {
            ProtoMessage child = getChild(msg, submsg);
            result = getIntOr(child, field, defaultValue);
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        }
        return result;
    }

    /**
     * Returns -1 when either level is missing, as getLongOrMissing does.
     */
    public static long getNestedLong(ProtoMessage msg, int submsg, int field) {
        long result = -1;
        try {
            ProtoMessage child = getChild(msg, submsg);
            result = getLongOrMissing(child, field);
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        }
        return result;
    }

    public static int getIntOr(ProtoMessage msg, int field, int defaultValue) {
        int result = defaultValue;
        try {
            if (msg != null && msg.has(field)) {
                result = msg.getInt(field);
            }
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        }
        return result;
    }

    public static long getLongOr(ProtoMessage msg, int field, long defaultValue) {
        long result = defaultValue;
        try {
            if (msg != null && msg.has(field)) {
                result = msg.getLong(field);
            }
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        }
        return result;
    }

    /**
     * Uses -1 to mark a missing field, so a stored -1 cannot be told apart from an absent one.
     */
    public static long getLongOrMissing(ProtoMessage msg, int field) {
        long result = -1L;
        try {
            if (msg != null && msg.has(field)) {
                result = msg.getLong(field);
            }
        } catch (IllegalArgumentException e) {
        } catch (ClassCastException e) {
        }
        return result;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves unchanged. The method
        // never returns; its RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
