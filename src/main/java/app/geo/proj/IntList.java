/*
 * Growable list of ints that doubles its backing array when full and gives out a copy trimmed to
 * its size.
 */
package app.geo.proj;

class IntList {
  private int[] data;
  private int size;
  
  IntList() {
    this(16);
  }
  
  IntList(int capacity) {
    this.data = new int[capacity];
    this.size = 0;
  }

  void add(int value) {
    if (size == data.length) {
      int[] resized = new int[2 * data.length];
      System.arraycopy(data, 0, resized, 0, data.length);
      data = resized;
    }
    data[size++] = value;
  }
  
  int[] toArray() {
    int[] result = new int[size];
    System.arraycopy(data, 0, result, 0, size);
    return result;
  }
  
  /**
   * The backing array is kept, so later adds reuse its capacity.
   */
  void clear() {
    size = 0;
  }
  
  int size() {
    return size;
  }

}
