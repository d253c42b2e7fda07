/*
 * Abstract base that turns a bucket number into spoken text: subclasses format the number,
 * createLabel inserts it into a string resource, and isWithinLimit bounds numbers by count.
 */
package com.google.android.maps.driveabout.app;

import alerts.SpokenText;

/**
 * Builds a spoken label from a formatted bucket value.
 */
abstract class LabelSource {

  final DistanceBuckets owner;

  /**
   * Exclusive upper bound for isWithinLimit; with count 3, numbers 0 to 2 pass.
   */
  int count;

  public LabelSource(DistanceBuckets distanceBuckets, int i) {
    owner = distanceBuckets;
    count = i;
  }

  public SpokenText createLabel(int stringId, int bucketNumber) {
    String v = formatLabel(bucketNumber);
    return new SpokenText(owner.context.getString(stringId, new Object[] {
        v
    }));
  }

  protected abstract String formatLabel(int i);

  public boolean isWithinLimit(int i) {
    return i < count;
  }
}
