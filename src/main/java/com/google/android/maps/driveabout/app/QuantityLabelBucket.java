/*
 * Labels a distance as a rounded count of a larger unit through a plural string resource;
 * DistanceBuckets adds it as the last bucket of each list.
 */
package com.google.android.maps.driveabout.app;

class QuantityLabelBucket extends LabelSource {
  final DistanceBuckets buckets;
  private final int pluralResId;
  private final float metersPerUnit;

  public QuantityLabelBucket(DistanceBuckets b, int limit, int pluralResId,
      float metersPerUnit) {
    super(b, limit);
    this.buckets = b;
    this.pluralResId = pluralResId;
    this.metersPerUnit = metersPerUnit;
  }

  @Override
  protected String formatLabel(int meters) {
    // For 12500 meters at 1000 per unit, 12.5 rounds to 13, which picks the plural form and fills
    // the text.
    int round = Math.round(meters / metersPerUnit);
    return buckets.context.getResources().getQuantityString(pluralResId, round, round);
  }
}
