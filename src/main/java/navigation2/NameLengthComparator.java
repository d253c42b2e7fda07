/*
 * Orders StepText objects by descending text length, longest first; subtracting two non-negative
 * lengths cannot overflow.
 */
package navigation2;

import java.util.Comparator;

final class NameLengthComparator implements Comparator {
  public int compareByNameLength(StepText s0, StepText s1) {
    return s1.getText().length() - s0.getText().length();
  }

  @Override
  public int compare(final Object obj1, final Object obj2) {
    return compareByNameLength((StepText) obj1, (StepText) obj2);
  }
}
