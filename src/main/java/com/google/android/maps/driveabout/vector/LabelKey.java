package com.google.android.maps.driveabout.vector;

/**
 * Key made of the label text, the font style and three integer values.
 *
 */
class LabelKey {
    private final String name;
    private final FontStyle style;
    private final int code;
    private final int level;
    private final int slot;

    /**
     * Composes a label key from the given values.
     *
     * @param name label text
     * @param style font style
     */
    public LabelKey(String name, FontStyle style, int code, int level, int side) {
        this.name = name;
        this.style = style;
        this.code = code;
        this.level = level;
        // The side argument is stored as slot.
        this.slot = side;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LabelKey)) {
            return false;
        }
        LabelKey other = (LabelKey) o;
        // The style is compared by reference and the name by value. The name must be non-null.
        return other.code == code && other.level == level && other.slot == slot
            && other.style == style && other.name.equals(name);
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Consistent with equals: FontStyle keeps the identity hash, matching the == comparison of
        // styles.
        result = PRIME * result + name.hashCode();
        result = PRIME * result + style.hashCode();
        result = PRIME * result + code;
        result = PRIME * result + level;
        result = PRIME * result + slot;
        return result;
    }
}
