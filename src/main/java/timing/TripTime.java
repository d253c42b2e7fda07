package timing;

import java.util.Date;

/**
 * Stores the date and type of a time for a trip request.
 * The special value is to indicate that the present should
 * be used as the date. getDate() returns the date or now.
 *
 * A trip time type of zero indicates departure time, one indicates arrival time,
 * and two indicates the last departure.
 */
public class TripTime {

  /**
   * If null, the present should be used.
   */
  private final Date date;
  /**
   * A value 0, 1, or 2 corresponding to the timing.
   * This class does not enforce these have specific values.
   */
  private final int type;

  private TripTime(final Date date, final int type) {
    this.date = date;
    this.type = type;
  }

  public static TripTime current() {
    return new TripTime(null, 0);
  }

  public static TripTime at(final Date date, final int type) {
    return new TripTime(date, type);
  }

  public boolean isCurrent() {
    return date == null;
  }

  public Date getDate() {
    // When current, each call returns a fresh Date for the moment of the call, so two calls can
    // differ.
    return isCurrent() ? new Date() : date;
  }

  public int getType() {
    return type;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof TripTime)) {
      return false;
    } else {
      final TripTime rhs = (TripTime) obj;
      if (this.type != rhs.type) return false;
      if (this.isCurrent() != rhs.isCurrent()) return false;
      // Both dates are null or both are non-null here, since isCurrent matched above. Two current
      // times of the same type are equal.
      return date == null ? true : this.date.equals(rhs.date);
    }
  }

  @Override
  public int hashCode() {
    int hash = type;
    // Matches equals: a null date adds nothing, so equal objects hash alike.
    if (this.date != null) hash = 31 * hash + date.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    // Current times print without their type.
    if (isCurrent()) {
      return "Current time";
    } else {
      String msg;
      switch (getType()) {
      case 0: msg = "depart at "; break;
      case 1: msg = "arrive by"; break;
      case 2: msg = "last trip on"; break;
      default:
        msg = "unknown time type for";
      }
      return msg + " " + getDate();
    }
  }
}
