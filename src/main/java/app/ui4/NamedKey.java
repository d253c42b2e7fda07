/*
 * Keyed by an immutable name, type and hidden flag, and carries a separate mutable value. Equality
 * and hashing use only the three fixed fields, so changing the value never moves a key within a
 * hash-based collection.
 */
package app.ui4;

public class NamedKey {
    public final String name;
    public final TypeTag kind;
    private Object value;
    public final boolean hidden;

    private NamedKey(String name, TypeTag type, boolean hidden) {
        this.name = name;
        this.kind = type;
        this.hidden = hidden;
    }

    public static NamedKey create(String name,
                                  TypeTag type) {
        // Same as create(name, type, false); createHidden is the same with true.
        return new NamedKey(name, type, false);
    }

    public static NamedKey create(String name, TypeTag type, boolean hidden) {
        return new NamedKey(name, type, hidden);
    }

    public static NamedKey createHidden(String name,
                                        TypeTag type) {
        return new NamedKey(name, type, true);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        NamedKey key = (NamedKey) obj;
        // Keys with equal name and kind but different hidden flags are unequal, kind is compared
        // by reference, and the value is ignored.
        return hidden == key.hidden && name.equals(key.name) && kind == key.kind;
    }

    @Override
    public int hashCode() {
        // name and kind must be non-null, or hashCode and equals throw NullPointerException.
        int result = name.hashCode();
        result = 31 * result + kind.hashCode();
        result = 31 * result + (hidden ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
