package app.tags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A message of tagged fields, laid out by a FieldSpec, read and written in the tagged binary
 * format: each field is a varint key (tag << 3 | wire type) followed by a varint, a fixed 4 or 8
 * byte value, a varint length and that many bytes, or a group closed by its end key. A message
 * with a null spec, or a field its spec does not declare, is written by the value's Java type and
 * read back raw; a raw value becomes a string or a message when it is asked for as one.
 */
public class ProtoMessage {
    /** Default values of BOOL fields, as the descriptors pass them: false. */
    public static final Boolean TYPE_INT32 = Boolean.FALSE;
    /** Default values of BOOL fields, as the descriptors pass them: true. */
    public static final Boolean TYPE_STRING = Boolean.TRUE;

    private static final int WIRE_VARINT = 0;
    private static final int WIRE_FIXED64 = 1;
    private static final int WIRE_LENGTH = 2;
    private static final int WIRE_START_GROUP = 3;
    private static final int WIRE_END_GROUP = 4;
    private static final int WIRE_FIXED32 = 5;

    private final FieldSpec spec;

    /** Tag (Integer) to the Vector of its values, in order. */
    private final Hashtable fields = new Hashtable();

    public ProtoMessage(FieldSpec spec) {
        this.spec = spec;
    }

    public FieldSpec getSpec() {
        return spec;
    }

    // ---- reading fields

    public boolean has(int tag) {
        return getCount(tag) > 0;
    }

    /** The number of values the field holds; 0 when it is absent. */
    public int getCount(int tag) {
        Vector values = (Vector) fields.get(new Integer(tag));
        return values == null ? 0 : values.size();
    }

    /** An absent field gives its default, or 0. */
    public int getInt(int tag) {
        return (int) getLong(tag);
    }

    public long getLong(int tag) {
        return toLong(has(tag) ? valueAt(tag, 0) : getDefault(tag));
    }

    public boolean getBool(int tag) {
        return toLong(has(tag) ? valueAt(tag, 0) : getDefault(tag)) != 0;
    }

    /** An absent field gives its default, or null. */
    public String getString(int tag) {
        return has(tag) ? getStringAt(tag, 0) : (String) getDefault(tag);
    }

    /** An absent field gives null. */
    public byte[] getBytes(int tag) {
        return has(tag) ? getRepeatedBytes(tag, 0) : null;
    }

    /** An absent field gives null. */
    public ProtoMessage getMessage(int tag) {
        return has(tag) ? getMessageAt(tag, 0) : null;
    }

    public int getIntAt(int tag, int index) {
        return (int) toLong(valueAt(tag, index));
    }

    public long getLong(int tag, int index) {
        return toLong(valueAt(tag, index));
    }

    public String getStringAt(int tag, int index) {
        Object value = valueAt(tag, index);
        if (value instanceof byte[]) {
            value = decodeUtf8((byte[]) value);
            setValueAt(tag, index, value);
        }
        return (String) value;
    }

    public byte[] getRepeatedBytes(int tag, int index) {
        Object value = valueAt(tag, index);
        if (value instanceof String) {
            return encodeUtf8((String) value);
        }
        if (value instanceof ProtoMessage) {
            return ((ProtoMessage) value).encode();
        }
        return (byte[]) value;
    }

    /**
     * A value read raw is parsed here with the field's nested layout, and kept parsed.
     */
    public ProtoMessage getMessageAt(int tag, int index) {
        Object value = valueAt(tag, index);
        if (value instanceof byte[]) {
            ProtoMessage message = createMessage(tag);
            try {
                message.parse((byte[]) value);
            } catch (IOException e) {
                throw new IllegalArgumentException("field " + tag + " is not a message");
            }
            setValueAt(tag, index, message);
            value = message;
        }
        return (ProtoMessage) value;
    }

    /** The length of a string field, in characters. */
    public int getLength(int tag) {
        return getString(tag).length();
    }

    /** The string field from character start on. */
    public String getSubstring(int tag, int start) {
        return getString(tag).substring(start);
    }

    /** The encoded message as a stream, to be parsed again. */
    public InputStream getRawStream() {
        return new ByteArrayInputStream(encode());
    }

    // ---- writing fields

    public void setInt(int tag, int value) {
        setLong(tag, value);
    }

    public void setLong(int tag, long value) {
        set(tag, new Long(value));
    }

    public void setBool(int tag, boolean value) {
        set(tag, value ? Boolean.TRUE : Boolean.FALSE);
    }

    /** A null value removes the field. */
    public void setString(int tag, String value) {
        set(tag, value);
    }

    public void setBytes(int tag, byte[] value) {
        set(tag, value);
    }

    public void setMessage(int tag, ProtoMessage value) {
        set(tag, value);
    }

    public void addInt(int tag, long value) {
        values(tag).addElement(new Long(value));
    }

    public void addBool(int tag, boolean value) {
        values(tag).addElement(value ? Boolean.TRUE : Boolean.FALSE);
    }

    public void addString(int tag, String value) {
        values(tag).addElement(value);
    }

    /** Inserts the value at index; an index equal to the count appends. */
    public void addString(int tag, int index, String value) {
        values(tag).insertElementAt(value, index);
    }

    public void addMessage(int tag, ProtoMessage value) {
        values(tag).addElement(value);
    }

    /** Appends a new empty message with the field's nested layout and returns it. */
    public ProtoMessage addMessage(int tag) {
        ProtoMessage message = createMessage(tag);
        addMessage(tag, message);
        return message;
    }

    /** A new empty message with the field's nested layout; it is not added to this one. */
    public ProtoMessage createMessage(int tag) {
        return new ProtoMessage(spec == null ? null : spec.getSpec(tag));
    }

    public ProtoMessage getOrCreateMessage(int tag) {
        if (!has(tag)) {
            setMessage(tag, createMessage(tag));
        }
        return getMessage(tag);
    }

    /** Removes one value of a repeated field. */
    public void remove(int tag, int index) {
        Vector values = values(tag);
        values.removeElementAt(index);
        if (values.isEmpty()) {
            fields.remove(new Integer(tag));
        }
    }

    // ---- encoding

    public void writeTo(OutputStream out) throws IOException {
        out.write(encode());
    }

    /** Writes the length as four big-endian bytes, then the message. */
    public void writeWithSizeTo(OutputStream out) throws IOException {
        byte[] bytes = encode();
        out.write(bytes.length >>> 24);
        out.write(bytes.length >>> 16);
        out.write(bytes.length >>> 8);
        out.write(bytes.length);
        out.write(bytes);
    }

    public byte[] toByteArray() throws IOException {
        return encode();
    }

    public int getSerializedSize() {
        return encode().length;
    }

    /** Replaces the content with the fields read from the bytes. */
    public void parse(byte[] data) throws IOException {
        parse(new ByteArrayInputStream(data));
    }

    /** Replaces the content with the fields read up to the end of the stream. */
    public void parse(InputStream in) throws IOException {
        fields.clear();
        if (readFields(in, -1) != -1) {
            throw new IOException("unexpected end of group");
        }
    }

    /** Replaces the content with the fields read from the next size bytes of the stream. */
    public void readFrom(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        new DataInputStream(in).readFully(data);
        parse(data);
    }

    private byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeFields(out);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not throw
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }

    private void writeFields(OutputStream out) throws IOException {
        // tag order, so equal messages encode to equal bytes
        Vector tags = new Vector();
        for (Enumeration e = fields.keys(); e.hasMoreElements();) {
            Integer tag = (Integer) e.nextElement();
            int i = 0;
            while (i < tags.size() && ((Integer) tags.elementAt(i)).intValue() < tag.intValue()) {
                i++;
            }
            tags.insertElementAt(tag, i);
        }
        for (int i = 0; i < tags.size(); i++) {
            int tag = ((Integer) tags.elementAt(i)).intValue();
            Vector values = (Vector) fields.get(tags.elementAt(i));
            for (int j = 0; j < values.size(); j++) {
                writeField(out, tag, values.elementAt(j));
            }
        }
    }

    private void writeField(OutputStream out, int tag, Object value) throws IOException {
        int kind = spec == null ? 0 : spec.getKind(tag);
        if (!fits(kind, value)) {
            kind = kindOf(value);
        }
        switch (kind) {
            case FieldSpec.DOUBLE:
                writeVarint(out, tag << 3 | WIRE_FIXED64);
                writeFixed(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
                break;
            case FieldSpec.FLOAT:
                writeVarint(out, tag << 3 | WIRE_FIXED32);
                writeFixed(out, Float.floatToIntBits(((Number) value).floatValue()), 4);
                break;
            case FieldSpec.FIXED64:
            case FieldSpec.SFIXED64:
                writeVarint(out, tag << 3 | WIRE_FIXED64);
                writeFixed(out, toLong(value), 8);
                break;
            case FieldSpec.FIXED32:
            case FieldSpec.SFIXED32:
                writeVarint(out, tag << 3 | WIRE_FIXED32);
                writeFixed(out, toLong(value), 4);
                break;
            case FieldSpec.SINT32:
            case FieldSpec.SINT64:
                long n = toLong(value);
                writeVarint(out, tag << 3 | WIRE_VARINT);
                writeVarint(out, (n << 1) ^ (n >> 63));
                break;
            case FieldSpec.DATA:
            case FieldSpec.TEXT:
            case FieldSpec.MESSAGE:
                byte[] bytes = value instanceof String ? encodeUtf8((String) value)
                        : value instanceof ProtoMessage ? ((ProtoMessage) value).encode()
                        : (byte[]) value;
                writeVarint(out, tag << 3 | WIRE_LENGTH);
                writeVarint(out, bytes.length);
                out.write(bytes);
                break;
            case FieldSpec.GROUP:
                writeVarint(out, tag << 3 | WIRE_START_GROUP);
                ((ProtoMessage) value).writeFields(out);
                writeVarint(out, tag << 3 | WIRE_END_GROUP);
                break;
            default:
                writeVarint(out, tag << 3 | WIRE_VARINT);
                writeVarint(out, toLong(value));
                break;
        }
    }

    /** Whether a value of this Java type can be written as the declared kind. */
    private static boolean fits(int kind, Object value) {
        switch (kind) {
            case 0:
                return false;
            case FieldSpec.DOUBLE:
            case FieldSpec.FLOAT:
                return value instanceof Number;
            case FieldSpec.DATA:
            case FieldSpec.TEXT:
                return value instanceof String || value instanceof byte[];
            case FieldSpec.MESSAGE:
                return value instanceof ProtoMessage || value instanceof byte[];
            case FieldSpec.GROUP:
                return value instanceof ProtoMessage;
            default:
                return value instanceof Long || value instanceof Integer || value instanceof Boolean;
        }
    }

    private static int kindOf(Object value) {
        if (value instanceof Double) {
            return FieldSpec.DOUBLE;
        } else if (value instanceof Float) {
            return FieldSpec.FLOAT;
        } else if (value instanceof String || value instanceof byte[]
                || value instanceof ProtoMessage) {
            return FieldSpec.DATA;
        }
        return FieldSpec.INT64;
    }

    /**
     * Reads fields until the end of the stream, giving -1, or until an end-group key, giving its
     * tag.
     */
    private int readFields(InputStream in, int groupTag) throws IOException {
        while (true) {
            long key = readVarint(in, true);
            if (key == -1) {
                if (groupTag != -1) {
                    throw new EOFException("group " + groupTag + " not closed");
                }
                return -1;
            }
            int tag = (int) (key >>> 3);
            int wire = (int) (key & 7);
            int kind = spec == null ? 0 : spec.getKind(tag);
            Object value;
            switch (wire) {
                case WIRE_VARINT:
                    long n = readVarint(in, false);
                    if (kind == FieldSpec.SINT32 || kind == FieldSpec.SINT64) {
                        n = (n >>> 1) ^ -(n & 1);
                    }
                    value = kind == FieldSpec.BOOL ? (Object) (n != 0 ? Boolean.TRUE : Boolean.FALSE)
                            : new Long(n);
                    break;
                case WIRE_FIXED64:
                    long bits64 = readFixed(in, 8);
                    value = kind == FieldSpec.DOUBLE ? (Object) new Double(Double.longBitsToDouble(bits64))
                            : new Long(bits64);
                    break;
                case WIRE_FIXED32:
                    int bits32 = (int) readFixed(in, 4);
                    value = kind == FieldSpec.FLOAT ? (Object) new Float(Float.intBitsToFloat(bits32))
                            : kind == FieldSpec.FIXED32 ? new Long(bits32 & 0xffffffffL)
                            : new Long(bits32);
                    break;
                case WIRE_LENGTH:
                    long length = readVarint(in, false);
                    if (length < 0 || length > Integer.MAX_VALUE) {
                        throw new IOException("length " + length + " at tag " + tag);
                    }
                    byte[] bytes = new byte[(int) length];
                    new DataInputStream(in).readFully(bytes);
                    if (kind == FieldSpec.TEXT) {
                        value = decodeUtf8(bytes);
                    } else if (kind == FieldSpec.MESSAGE) {
                        // a nested message that does not parse stays raw
                        ProtoMessage message = createMessage(tag);
                        try {
                            message.parse(bytes);
                            value = message;
                        } catch (IOException e) {
                            value = bytes;
                        }
                    } else {
                        value = bytes;
                    }
                    break;
                case WIRE_START_GROUP:
                    ProtoMessage group = createMessage(tag);
                    if (group.readFields(in, tag) != tag) {
                        throw new IOException("group " + tag + " closed by another tag");
                    }
                    value = group;
                    break;
                case WIRE_END_GROUP:
                    return tag;
                default:
                    throw new IOException("wire type " + wire + " at tag " + tag);
            }
            values(tag).addElement(value);
        }
    }

    // ---- helpers

    private Vector values(int tag) {
        Integer key = new Integer(tag);
        Vector values = (Vector) fields.get(key);
        if (values == null) {
            values = new Vector(1);
            fields.put(key, values);
        }
        return values;
    }

    private void set(int tag, Object value) {
        if (value == null) {
            fields.remove(new Integer(tag));
            return;
        }
        Vector values = values(tag);
        values.removeAllElements();
        values.addElement(value);
    }

    private Object valueAt(int tag, int index) {
        Vector values = (Vector) fields.get(new Integer(tag));
        if (values == null || index < 0 || index >= values.size()) {
            throw new IllegalArgumentException("field " + tag + " has no value " + index);
        }
        return values.elementAt(index);
    }

    private void setValueAt(int tag, int index, Object value) {
        ((Vector) fields.get(new Integer(tag))).setElementAt(value, index);
    }

    private Object getDefault(int tag) {
        return spec == null ? null : spec.getDefault(tag);
    }

    private static long toLong(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return ((Number) value).longValue();
    }

    private static void writeVarint(OutputStream out, long value) throws IOException {
        while ((value & ~0x7fL) != 0) {
            out.write((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /** Reads a varint; at the end of the stream gives -1 when allowed, else throws. */
    private static long readVarint(InputStream in, boolean endAllowed) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.read();
            if (b == -1) {
                if (endAllowed && shift == 0) {
                    return -1;
                }
                throw new EOFException();
            }
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("malformed varint");
    }

    /** Little-endian, as the fixed-size wire types are. */
    private static void writeFixed(OutputStream out, long value, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    private static long readFixed(InputStream in, int size) throws IOException {
        long value = 0;
        for (int i = 0; i < size; i++) {
            int b = in.read();
            if (b == -1) {
                throw new EOFException();
            }
            value |= (long) b << (8 * i);
        }
        return value;
    }

    private static byte[] encodeUtf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static String decodeUtf8(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
