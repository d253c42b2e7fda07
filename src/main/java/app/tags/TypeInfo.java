/*
 * A value key made of an int type code and an optional data object. Equality compares the type and
 * compares the data null-safely; the hash uses only the type, so equal keys hash alike.
 */
package app.tags;

class TypeInfo {
    int type;
    Object data;

    TypeInfo(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof TypeInfo)) {
            return false;
        }
        TypeInfo that = (TypeInfo) o;
        return this.type == that.type
                && (this.data == that.data || (this.data != null && this.data.equals(that.data)));
    }

    public int hashCode() {
        return type;
    }

    public String toString() {
        return "TypeInfo{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }
}
