package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;

/**
 * Formats distances using the user's preferred format.
 */
public class DistanceFormatter {
  String metersPatternSmall;
  String metersPatternLarge;
  String kilometersPatternSmall;
  String kilometersPatternLarge;
  String feetPatternSmall;
  String feetPatternLarge;
  String milesPatternSmall;
  String milesPatternLarge;
  String decimalSeparator;
  boolean useImperial;

  public DistanceFormatter(Context context) {
    metersPatternSmall = context.getString(R.string.meters_pattern_small);
    metersPatternLarge = context.getString(R.string.meters_pattern_large);
    kilometersPatternSmall = context.getString(R.string.kilometers_pattern_small);
    kilometersPatternLarge = context.getString(R.string.kilometers_pattern_large);
    feetPatternSmall = context.getString(R.string.feet_pattern_small);
    feetPatternLarge = context.getString(R.string.feet_pattern_large);
    milesPatternSmall = context.getString(R.string.miles_pattern_small);
    milesPatternLarge = context.getString(R.string.miles_pattern_large);
    decimalSeparator = context.getString(R.string.decimal_separator);
    // Imperial units apply only when the resource is exactly "imperial".
    useImperial = context.getString(R.string.measurement_system).equals("imperial");
  }

  // Rounds to the nearest multiple of 'step'.
  private static int roundToStep(int num, int step) {
    // Rounds half up for non-negative numbers. With step 10, 74 gives 70 and 75 gives 80.
    return ((num + (step >> 1)) / step) * step;
  }

  // Normal integer division, except rounding is done.  This method does NOT
  // do banker's rounding (round to even on 0.5).  For example, 14 / 10 = 1,
  // 15 / 10 = 2, and 25 / 10 = 3.
  private static int divideScaled(long num, int den) {
    // Works in 1/256 fixed point to add half of den before dividing. For example, 150/100 gives
    // (38400+12800)/100 = 512, shifted right by 8 to give 2. den << 7 is int math, and 5280000 <<
    // 7 still fits.
    return (int)((((num << 8) + (den << 7)) / den) >> 8);
  }

  private String formatMetric(int meters, boolean round, String smallPattern, String largePattern) {
    String result;
    // Below 95 m, the distance is shown in small units, optionally to the nearest 10. From 95 to
    // 949 m it is shown as 0.x km, so 640 gives "0.6". From 950 to 1000 m it is "1.0".
    if (meters < 95) {
      int dist = round ? roundToStep(meters, 10) : meters;
      result = formatMessage(smallPattern, new String[] {Integer.toString(dist)});
    } else if (meters < 950) {
      int kilometers = divideScaled(meters, 100);
      result = formatMessage(largePattern, new String[] {"0" + decimalSeparator + kilometers});
    } else if (meters <= 1000) {
      result = formatMessage(largePattern, new String[] {"1" + decimalSeparator + "0"});
    } else {
      // The last three digits are the fraction. 12345 splits into 12 and 345. From 10 units up,
      // the decimal is dropped and a fraction of 500 or more rounds up, so 12600 gives 13.
      String formatted = Integer.toString(meters);
      int unit = formatted.length() - 3;
      int whole = Integer.parseInt(formatted.substring(0, unit));
      int fraction = Integer.parseInt(formatted.substring(unit));
      int decimal = 0;
      if (whole >= 10 && fraction >= 500) {
        // Round up to the next whole unit.
        whole += 1;
      } else {
        decimal = divideScaled(fraction, 100);
        // Carries a rounded tenth into the whole part. 1960 gives decimal 10, which becomes "2.0".
        if (decimal == 10) {
          whole += 1;
          decimal = 0;
        }
      }
      if (whole < 10) {
        result = formatMessage(largePattern,
            new String[] { whole + decimalSeparator + decimal});
      } else {
        result = formatMessage(largePattern, new String[] {Integer.toString(whole)});
      }
    }
    return result;
  }

  /**
   * @param meters the distance in meters
   * @param round whether to round to the nearest 50 feet
   * @return a formatted string
   */
  private String formatImperial(int meters, boolean round, String smallPattern,
      String largePattern) {
    String result;
    // Distance in ten-thousandths of a foot.
    long scaledFeet = meters * 32808L;
    // Below 502 ft, the distance is shown in feet rounded half up, optionally to the nearest 50.
    if (scaledFeet < 5020000L) {
      int feetInt = (int) scaledFeet / 10000;
      if (scaledFeet - feetInt * 10000 >= 5000L) {
        feetInt += 1;
      }
      int finalDist = round ? roundToStep(feetInt, 50) : feetInt;
      result = formatMessage(smallPattern, new String[] {Integer.toString(finalDist)});
    } else if (scaledFeet < 50160000L) {
      // 5280000 scaled units is one tenth of a mile. For example, 2000 ft gives 3.79 tenths, which
      // rounds to "0.4".
      long decimal = divideScaled(scaledFeet, 5280000);
      result = formatMessage(largePattern, new String[] {"0" + decimalSeparator + decimal});
    } else if (scaledFeet <= 52800000L) {
      result = formatMessage(largePattern, new String[] {"1" + decimalSeparator + "0"});
    } else {
      // Whole miles and the remainder, rounded the same way as the metric branch, with 26400000 as
      // half a mile.
      long whole = scaledFeet / 52800000L;
      long fraction = scaledFeet % 52800000L;
      long decimal = 0;
      if (whole >= 10 && fraction >= 26400000L) {
        whole += 1;
      } else {
        decimal = divideScaled(fraction, 5280000);
        if (decimal == 10) {
          whole += 1;
          decimal = 0;
        }
      }

      if (whole < 10) {
        result = formatMessage(largePattern, new String[] { whole + decimalSeparator + decimal});
      } else {
        result = formatMessage(largePattern, new String[] {Long.toString(whole)});
      }
    }
    return result;
  }


  /**
   * Inserts parameters into strings.
   * @param pattern is a string with patterns to replace {0}, {1}...
   * @param arg the parameters to insert into {0}, {1}...
   * @return a localized message
   */
  public static String formatMessage(String pattern, String... arg) {
    String message;
    // A placeholder pattern is returned unchanged and the arguments are ignored.
    if (pattern.startsWith("${I18N")) {
      // pattern is missing and our string is a pattern placeholder.
      message = pattern;
    } else {
      // If we are here then pattern is valid. Replace parameters within the pattern.
      StringBuilder sb = new StringBuilder(pattern.length() /* size is just a guess */);
      int start = 0;
      int i = pattern.indexOf('{');
      // "{{" yields one '{'. A key has at most two characters and must index into arg. A trailing
      // '{' or a lone '}' is copied as is. For example, "{0} km" with "5" gives "5 km".
      while (i != -1 && i < pattern.length() - 1) {
        sb.append(pattern.substring(start, i));
        // check if this is an escaped curly bracket:
        if (pattern.charAt(i + 1) == '{') {
          sb.append('{');
          start = i + 2;
        } else {
          int end = pattern.indexOf('}', i + 1);
          if (end == -1 || end - (i + 1) > 2 || end == 0) {
            throw new IllegalArgumentException("formatMessage \"" + pattern + "\":" + (i + 1));
          }
          String key = pattern.substring(i + 1, end);
          // Resumes just past the closing '}'.
          start = i + 1 + key.length() + 1;
          int index;
          try {
            index = Integer.parseInt(key);
          } catch (NumberFormatException e) {
            throw new IllegalArgumentException("formatMessage \"" + key + "\"");
          }
          if (index < 0 || index >= arg.length) {
            throw new IllegalArgumentException("formatMessage \"" + pattern
                + "\" param(" + index + ")");
          }
          sb.append(arg[index]);
        }
        i = pattern.indexOf('{', start);
      }
      sb.append(pattern.substring(start));
      message = sb.toString();
    }
    return message;
  }

  /**
   * @param meters the distance to format, in meters, or a negative number if the distance
   *    is unknown.
   * @param type 0 for the default system, 1 for metric, 2 for imperial
   * @param max 1 selects the first set of patterns, anything else the second
   * @return the formatted distance, or the empty string if the distance is unknown.
   */
  public String format(int meters, int type, boolean round, int max) {
    // Unknown distances give an empty string before any unit logic runs.
    if (meters < 0) {
      return "";
    }
    String result;
    // Type 0 follows the measurement_system resource. Any type other than 0, 1 or 2 gives "".
    if (type == 2
        || type == 0 && useImperial) {
      if (max == 1) {
        result = formatImperial(meters, round, feetPatternSmall, milesPatternSmall);
      } else {
        result = formatImperial(meters, round, feetPatternLarge, milesPatternLarge);
      }
    } else if (type == 1
        || type == 0 && !useImperial) {
      if (max == 1) {
        result = formatMetric(meters, round, metersPatternSmall, kilometersPatternSmall);
      } else {
        result = formatMetric(meters, round, metersPatternLarge, kilometersPatternLarge);
      }
    } else {
      result = "";
    }
    return result;
  }
}
