package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;

import alerts.SpokenText;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Picks a spoken distance label from ordered bucket lists, one per unit system. The first bucket
 * covering the distance wins, so each list must stay in ascending order of limits.
 */
public class DistanceBuckets {
  final Context context;
  // 1 for metric, 2 for imperial.
  private final int unitSystem;

  // Buckets in ascending order of their distance limits:
  private ArrayList metricBuckets;
  private ArrayList imperialBuckets;

  public DistanceBuckets(Context context) {
    this.context = context;
    // Any value other than "imperial" selects metric.
    unitSystem = context.getString(R.string.unit_system).equals("imperial") ? 2 : 1;

    initBuckets();
  }

  /**
   * @param meters The number of meters to evaluate.
   * @param unitSystem 0 for the default unit system, 1 for metric or 2 for
   *     imperial.
   * @return The label of the first bucket covering the distance.
   */
  public SpokenText getMetricBucket(int meters, int unitSystem) {
    return findBucket(2131296369, meters, unitSystem);
  }

  /**
   * @param meters The number of meters to evaluate.
   * @param unitSystem 0 for the default unit system, 1 for metric or 2 for
   *     imperial.
   * @return The label of the first bucket covering the distance.
   */
  public SpokenText getImperialBucket(int meters, int unitSystem) {
    return findBucket(2131296370, meters, unitSystem);
  }

  private SpokenText findBucket(int unitResId, int meters, int unitSystem) {
    // 0 defers to the resource setting, and any value other than 2 uses the metric list.
    ArrayList list = (unitSystem == 0 ? this.unitSystem : unitSystem) == 2
        ? imperialBuckets : metricBuckets;
    for (Iterator i = list.iterator(); i.hasNext();) {
      LabelSource bucket = (LabelSource) i.next();
      if (bucket.isWithinLimit(meters)) {
        return bucket.createLabel(unitResId, meters);
      }
    }

    // Not reached in practice, because the last bucket's limit is
    // Integer.MAX_VALUE.
    return null;
  }

  private void initBuckets() {
    metricBuckets = new ArrayList();

    // Each limit lies between its label and the next, so 120 meters reads "100" and 150 meters
    // reads "150".
    metricBuckets.add(new LabeledStringItem(this, 95, 2131296364, "50"));
    metricBuckets.add(new LabeledStringItem(this, 145, 2131296364, "100"));
    metricBuckets.add(new LabeledStringItem(this, 190, 2131296364, "150"));
    metricBuckets.add(new LabeledStringItem(this, 280, 2131296364, "200"));
    metricBuckets.add(new LabeledStringItem(this, 370, 2131296364, "300"));
    metricBuckets.add(new LabeledStringItem(this, 460, 2131296364, "400"));
    metricBuckets.add(new LabeledStringItem(this, 550, 2131296364, "500"));
    metricBuckets.add(new LabeledStringItem(this, 750, 2131296364, "600"));
    metricBuckets.add(new LabeledStringItem(this, 950, 2131296364, "800"));

    // Longer distances are formatted in units of 1000 meters.
    metricBuckets.add(
        new PluralDistanceFormatter(this, 10000, 2131361792, 2131361793, 1000f));
    // The Integer.MAX_VALUE limit makes this last bucket catch every remaining distance.
    metricBuckets.add(
        new QuantityLabelBucket(this, Integer.MAX_VALUE, 2131361792, 1000f));

    imperialBuckets = new ArrayList();

    // Limits are in meters although the labels are feet: 44.196 m is 145 ft (145 × 0.3048).
    imperialBuckets.add(new LabeledStringItem(this, 28.956001f, 2131296365, "50"));
    imperialBuckets.add(new LabeledStringItem(this, 44.196f, 2131296365, "100"));
    imperialBuckets.add(new LabeledStringItem(this, 57.912003f, 2131296365, "150"));
    imperialBuckets.add(new LabeledStringItem(this, 85.344f, 2131296365, "200"));
    imperialBuckets.add(new LabeledStringItem(this, 112.776f, 2131296365, "300"));
    imperialBuckets.add(new LabeledStringItem(this, 140.20801f, 2131296365, "400"));
    imperialBuckets.add(new LabeledStringItem(this, 167.64f, 2131296365, "500"));
    imperialBuckets.add(new LabeledStringItem(this, 225.552f, 2131296365, "600"));
    imperialBuckets.add(new LabeledStringItem(this, 289.56f, 2131296365, "800"));
    imperialBuckets.add(new LabeledStringItem(this, 396.24f, 2131296365, "1000"));

    // Fractions of a mile use fixed strings.
    imperialBuckets.add(new LabeledStringItem(this, 724.2048f,
        R.string.quarterMile));
    // 1126.5408 m is 0.7 mile (0.7 × 1609.344), so the half-mile label covers up to there.
    imperialBuckets.add(new LabeledStringItem(this, 1126.5408f,
        R.string.halfMile));
    imperialBuckets.add(new LabeledStringItem(this, 1528.8768f,
        R.string.threeQuarterMile));

    // Longer distances are formatted in miles.
    imperialBuckets.add(new PluralDistanceFormatter(this, 16093.439f,
        2131361794, 2131361795, 1609.344f));
    imperialBuckets.add(new QuantityLabelBucket(this, Integer.MAX_VALUE,
        2131361794, 1609.344f));
  }
}
