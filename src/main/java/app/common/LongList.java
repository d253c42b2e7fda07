package app.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A growable list of long values, such as item ids or indices paired with sort keys. Stored as
 * a count followed by the values, each big-endian.
 */
public class LongList {
  private long[] values;
  private int size;

  public LongList() {
    this(8);
  }

  public LongList(int capacity) {
    values = new long[Math.max(capacity, 1)];
  }

  /** Reads a list written by toBytes. */
  public static LongList fromBytes(byte[] data) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    int count = in.readInt();
    if (count < 0) {
      throw new IOException("bad count " + count);
    }
    LongList list = new LongList(count);
    for (int i = 0; i < count; i++) {
      list.add(in.readLong());
    }
    return list;
  }

  public byte[] toBytes() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 + size * 8);
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(size);
    for (int i = 0; i < size; i++) {
      out.writeLong(values[i]);
    }
    out.flush();
    return bytes.toByteArray();
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public void add(long value) {
    if (size == values.length) {
      long[] grown = new long[values.length * 2];
      System.arraycopy(values, 0, grown, 0, size);
      values = grown;
    }
    values[size++] = value;
  }

  public long get(int index) {
    if (index < 0 || index >= size) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    return values[index];
  }

  /** The last value added, as a stack's top; the list must not be empty. */
  public long getValue() {
    return get(size - 1);
  }

  public void set(long value, int index) {
    if (index < 0 || index >= size) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    values[index] = value;
  }

  /** The position of the first equal value, or -1. */
  public int indexOf(long value) {
    for (int i = 0; i < size; i++) {
      if (values[i] == value) {
        return i;
      }
    }
    return -1;
  }

  public boolean contains(long value) {
    return indexOf(value) >= 0;
  }

  /** Removes the first equal value; returns whether there was one. */
  public boolean remove(long value) {
    int index = indexOf(value);
    if (index < 0) {
      return false;
    }
    System.arraycopy(values, index + 1, values, index, size - index - 1);
    size--;
    return true;
  }

  public void clear() {
    size = 0;
  }
}
