package com.google.android.maps.driveabout.app;

import android.location.Location;
import android.util.FloatMath;

/**
 * Provides estimates of sunset/sunrise for a given time and location.
 */
public class DaylightCalculator {
  private static final int DAY = 1;
  private static final int NIGHT = 0;

  private int cachedDaylight = DAY;
  private long lastCheckTime;
  private Location lastLocation;

  // Epoch is 2000.01.01 12:00 UTC
  private static final long EPOCH = 946728000000L;

  /**
   * Calculates whether the given location and time correspond
   * to daylight or night.
   *
   * @param latitude Latitude, in radians, of the location
   * @param longitude Longitude, in radians, of the location
   * @param timeMs UTC time, in milliseconds of the time of day
   * @return DAY if this is daytime, NIGHT otherwise
   */
  int calculate(float latitude, float longitude, long timeMs) {
    // Latitude is checked against ±π and longitude against ±2π, both in radians. Times before
    // EPOCH also count as not real, and all of these report DAY.
    if (latitude <= -Math.PI || latitude >= Math.PI
        || longitude < -6.2831855f
        || longitude > 6.2831855f
        || timeMs < EPOCH) {
      // Pretty sure we're not using a real location.
      return DAY;
    }

    // Days since EPOCH, with fractions. For example, 36 hours after EPOCH gives 1.5.
    float t = (float)(timeMs - EPOCH) / (1000 * 60 * 60 * 24);  // Days
    // Mean anomaly, this is how far we are in Earth orbit
    float m = 6.24006f + 6.2831855f * t / 365.25638f;
    // "Ecliptic longitude" (needs factoring)
    float l = 0.0334196f * FloatMath.sin(m) + m
        + 0.000349066f * FloatMath.sin(m * 2)
        + 0.000005236f * FloatMath.sin(m * 3)
        + 1.7966f
        + 3.1415927f;
    // Angle part of the unit earth-sun vector.
    float latS = (float) Math.asin(sinObliquity * FloatMath.sin(l));

    // Solar hour angle
    float sinA = (sinTwilight - FloatMath.sin(latitude) * FloatMath.sin(latS))
                  / (FloatMath.cos(latitude) * FloatMath.cos(latS));

    if (sinA >= 1) {
      // Sun never rises at this location, so it's night time.
      return NIGHT;
    } else if (sinA <= -1) {
      // Sun never sets at this location, so it's day time.
      return DAY;
    }

    // h is half the daylight span, as an angle of the full turn 2π.
    float h = (float) Math.acos(sinA);  // <= pi
    // Difference between true solar time and mean solar time, in day fractions.
    float E = 0.0009f + (-longitude / 6.2831855f)
        + 0.0053f * FloatMath.sin(m)
        - 0.0069f * FloatMath.sin(2 * l);

    // Fraction of the day away from midnight.
    float tNoon = t - E;
    // Because EPOCH is at 12:00 UTC, whole values of tNoon fall on local solar noon. tDayFrac lies
    // in [-0.5, 0.5] days from that noon.
    float tDayFrac = tNoon - Math.round(tNoon);

    // It is day within ±h/2π of noon. For example, h = π/2 gives ±0.25 days, that is six hours
    // each side.
    if (tDayFrac >= -h / 6.2831855f
        && tDayFrac <= h / 6.2831855f) {
      return DAY;
    } else {
      return NIGHT;
    }
  }

  private static final float sinObliquity = FloatMath.sin(0.40928f);
  // Sin of Sun's angle below horizon at sunset / sunrise
  private static final float sinTwilight = FloatMath.sin(-0.10472f);

  /**
   * location must be non-null. The result is reused for 2 minutes, measured either way so a clock
   * set back still counts, and while latitude and longitude each move less than 0.1 degree.
   */
  public int getDaylight(Location location) {
    long time = System.currentTimeMillis();
    if (Math.abs(time - lastCheckTime) < 120000L
        && lastLocation != null
        && Math.abs(location.getLatitude() - lastLocation.getLatitude()) < 0.1
        && Math.abs(location.getLongitude() - lastLocation.getLongitude()) < 0.1) {
      return cachedDaylight;
    } else {
      lastLocation = location;
      lastCheckTime = time;
      // Degrees are converted to radians by 2π/360 before calculating.
      cachedDaylight = calculate(
          (float)location.getLatitude() * 6.2831855f / 360.0f,
          (float)location.getLongitude() * 6.2831855f / 360.0f,
          time);
      return cachedDaylight;
    }
  }
}
