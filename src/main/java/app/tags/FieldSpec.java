package app.tags;

import java.util.Hashtable;

/**
 * The layout of one message type: for each field tag, a type code and either a default value or
 * the nested layout of a message or group field. A type code is a kind (low byte) plus one of
 * REQUIRED, OPTIONAL or REPEATED, so 533 is an optional INT32 and 1051 a repeated MESSAGE.
 */
public class FieldSpec {
    public static final int REQUIRED = 0x100;
    public static final int OPTIONAL = 0x200;
    public static final int REPEATED = 0x400;

    static final int DOUBLE = 17;
    static final int FLOAT = 18;
    static final int INT64 = 19;
    static final int UINT64 = 20;
    static final int INT32 = 21;
    static final int FIXED64 = 22;
    static final int FIXED32 = 23;
    static final int BOOL = 24;
    static final int DATA = 25;
    static final int GROUP = 26;
    static final int MESSAGE = 27;
    static final int TEXT = 28;
    static final int UINT32 = 29;
    static final int ENUM = 30;
    static final int SFIXED32 = 31;
    static final int SFIXED64 = 32;
    static final int SINT32 = 33;
    static final int SINT64 = 34;

    /** The group name, or null for a message layout. */
    final String name;
    private final Hashtable types = new Hashtable();
    private final Hashtable values = new Hashtable();

    public FieldSpec() {
        this(null);
    }

    /**
     * A named layout is an inline group; its fields continue the enclosing message's numbering.
     */
    public FieldSpec(String name) {
        this.name = name;
    }

    /**
     * Declares one field. The value is the field's default (a Long, Boolean or String), the
     * nested FieldSpec of a message or group field, or null. Returns this, so calls chain.
     */
    public FieldSpec add(int type, int tag, Object value) {
        Integer key = new Integer(tag);
        types.put(key, new Integer(type));
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    /**
     * The kind of the field (DOUBLE to SINT64), or 0 when the tag is not declared.
     */
    int getKind(int tag) {
        Integer type = (Integer) types.get(new Integer(tag));
        return type == null ? 0 : type.intValue() & 0xff;
    }

    boolean isRepeated(int tag) {
        Integer type = (Integer) types.get(new Integer(tag));
        return type != null && (type.intValue() & REPEATED) != 0;
    }

    /**
     * The declared default value, or null when the field has none or holds a nested layout.
     */
    Object getDefault(int tag) {
        Object value = values.get(new Integer(tag));
        return value instanceof FieldSpec ? null : value;
    }

    /**
     * The nested layout of a message or group field, or null.
     */
    FieldSpec getSpec(int tag) {
        Object value = values.get(new Integer(tag));
        return value instanceof FieldSpec ? (FieldSpec) value : null;
    }
}
