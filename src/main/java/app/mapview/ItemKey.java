/*
 * Holds a name, a style kind and bold and italic flags, plus a separate value slot that can be
 * read and replaced. Equality and hashing use only the four fixed fields, so changing the value
 * never changes a key's identity. Instances come only from the static create overloads, which set
 * any flag left out to false.
 */
package app.mapview;

public class ItemKey {
    /**
     * Stays outside equals and hashCode, so setting it leaves a stored key's hash unchanged.
     */
    private Object value;
    public final String name;
    public final StyleConstants kind;
    public final boolean bold;
    public final boolean italic;

    private ItemKey(String name, StyleConstants kind, boolean bold, boolean italic) {
        this.name = name;
        this.kind = kind;
        this.bold = bold;
        this.italic = italic;
    }

    public static ItemKey create(String name, StyleConstants kind) {
        return new ItemKey(name, kind, false, false);
    }

    public static ItemKey create(String name, StyleConstants kind, boolean bold) {
        return new ItemKey(name, kind, bold, false);
    }

    public static ItemKey create(String name, StyleConstants kind, boolean bold, boolean italic) {
        return new ItemKey(name, kind, bold, italic);
    }

    public static ItemKey createBold(String name, StyleConstants kind) {
        return new ItemKey(name, kind, true, false);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        ItemKey otherKey = (ItemKey) other;
        if (bold != otherKey.bold) {
            return false;
        }
        if (italic != otherKey.italic) {
            return false;
        }
        if (!name.equals(otherKey.name)) {
            return false;
        }
        return kind == otherKey.kind;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals uses, so equal keys always produce equal
        // hashes.
        int result = name.hashCode();
        result = 31 * result + kind.hashCode();
        result = 31 * result + (bold ? 1 : 0);
        result = 31 * result + (italic ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns only the name, so keys that differ in kind or flags print the same.
        return name;
    }
}
