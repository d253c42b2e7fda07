package app.geo.proj;

/**
 * Walks the records of a tile in order. peek looks at the current record without moving on.
 */
public final class FeatureIterator {
  private final Record[] records;
  private int position;

  public FeatureIterator(Record[] records) {
    this.records = records;
  }

  public boolean hasNext() {
    return position < records.length;
  }

  public Record peek() {
    return records[position];
  }

  /** Returns the current record and moves past it. */
  public Record next() {
    return records[position++];
  }
}
