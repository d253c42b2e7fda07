/*
 * Supplies a label that ignores the distance given to formatLabel. The constructor resolves the
 * string once from the owner's context, with or without one format argument, and every later call
 * returns that same string.
 */
package com.google.android.maps.driveabout.app;

/**
 * A label source that always returns the same fixed string.
 */
class LabeledStringItem extends LabelSource {
  private final String label;
  final DistanceBuckets owner3;
  
  public LabeledStringItem(DistanceBuckets owner, float units, int string) {
    // The int cast truncates float units toward zero before delegating, so 2.9 becomes 2.
    this(owner, (int) units, string);
  }
  
  public LabeledStringItem(DistanceBuckets owner, float units, int string, String number) {
    this(owner, (int) units, string, number);
  }
  
  public LabeledStringItem(DistanceBuckets owner, int units, int string) {
    super(owner, units);
    this.owner3 = owner;
    label = owner.context.getString(string);
  }
  
  public LabeledStringItem(DistanceBuckets owner, int units, int string, String number) {
    super(owner, units);
    this.owner3 = owner;
    label = owner.context.getString(string, number);
  }

  @Override
  protected String formatLabel(int distance) {
    return label;
  }
}
