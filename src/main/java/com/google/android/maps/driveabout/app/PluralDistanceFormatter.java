/*
 * Turns a distance into a localized plural label in whole or half units, drawing the strings from
 * the owner's context resources.
 */
package com.google.android.maps.driveabout.app;

class PluralDistanceFormatter extends LabelSource {
  private final int wholeResId;
  private final int halfResId;
  private final float unitsPerStep;
  final DistanceBuckets owner;

  public PluralDistanceFormatter(DistanceBuckets distanceBuckets, float unitsPerStep,
      int wholeResId, int halfResId, float stepDistance) {
    // The float step is truncated to an int before delegating to the int constructor.
    this(distanceBuckets, (int) unitsPerStep, wholeResId, halfResId, stepDistance);
  }

  public PluralDistanceFormatter(DistanceBuckets distanceBuckets, int step,
      int wholeResId, int halfResId, float minDistance) {
    super(distanceBuckets, step);
    owner = distanceBuckets;
    this.wholeResId = wholeResId;
    this.halfResId = halfResId;
    // This last constructor argument, not the step passed to the superclass, is the divisor in
    // formatLabel.
    this.unitsPerStep = minDistance;
  }

  @Override
  protected String formatLabel(int distance) {
    // Rounds to the nearest half unit; an odd number of halves uses the half-unit plural.
    int half = Math.round(distance * 2 / unitsPerStep);
    // For example, distance 250 with unitsPerStep 100 gives 500 / 100 = 5 halves and number 2; 5
    // is odd, so the half-unit plural is used with 2 as both the count and the argument.
    int number = half / 2;
    return half % 2 != 0 ?
        owner.context.getResources().getQuantityString(halfResId,
          number, number) :
        owner.context.getResources().getQuantityString(wholeResId,
          number, number);
  }
}
