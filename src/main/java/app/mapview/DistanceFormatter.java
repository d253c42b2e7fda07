/*
 * Turns distances in meters into localized text, metric or imperial, and can wrap that text in a
 * template chosen by compass sector. It also computes the straight-line distance and the initial
 * bearing between two GeoPoints. The unit choice and the text placed between whole and tenth
 * digits come from resource strings held in static fields, which reloadUnits refreshes.
 * formatDistance and formatImperialDistance both go through formatDistanceUnit and differ only in
 * whether very large values are capped; formatDirection builds on the capped form.
 */
package app.mapview;

import app.strings.ResourceStrings;
import app.geo.GeoPoint;
import util.MathUtil;
import html.TextUtil;

public class DistanceFormatter {

    /**
     * Used only when callers pass a units code other than 1 or 2; reloadUnits reassigns this and
     * unitLabel, so call it after the resource strings change.
     */
    static boolean metric = ResourceStrings.getString(162).equals("metric");
    static String unitLabel = ResourceStrings.getString(163);
    /**
     * Both texts are built once at class load and are not refreshed by reloadUnits; they are the
     * zero-distance results that formatDirection returns without a direction.
     */
    private static final String noDistanceText = TextUtil.format(ResourceStrings.getString(158), "0");
    private static final String noBearingText = TextUtil.format(ResourceStrings.getString(160), "0");

    private DistanceFormatter() {}

    // Rounded division in 8-bit fixed point
    private static int roundedDiv(long value, int divisor) {
        // Adds half the divisor in 1/256 units before dividing, then drops the 8 fraction bits, so
        // halves round up: 450/100 gives (115200+12800)/100 = 1280, shifted to 5, while 449 gives
        // 1277, shifted to 4.
        return (int)(((value << 8) + (long)(divisor << 7)) / (long)divisor >> 8);
    }

    public static int distanceBetween(GeoPoint from, GeoPoint to) {
        // The result is the rounded square root of whatever squared measure
        // GeoPoint.squaredDistance returns.
        return MathUtil.round(Math.sqrt(from.squaredDistance(to)));
    }

    public static String formatDistance(int meters, int units) {
        return formatDistanceUnit(meters, units, false);
    }

    public static String formatDirection(int meters, int units, double bearing) {
        String text = formatImperialDistance(meters, units);
        // A result equal to zero feet or zero meters is returned bare; a negative distance gives
        // an empty text, which does not match either and so still gets a direction template.
        if (!text.equals(noDistanceText) && !text.equals(noBearingText)) {
            // Bearings from 337.5 up or below 22.5 form one sector wrapped in string 418; the rest
            // are tested upward in 45-degree steps, so 90 lands in the 67.5 to 112.5 sector and
            // gets string 417, and 292.5 up to 337.5 falls through to string 420.
            if (!(bearing >= 337.5) && !(bearing < 22.5)) {
                if (bearing < 67.5) {
                    text = TextUtil.format(ResourceStrings.getString(419), text);
                } else if (bearing < 112.5) {
                    text = TextUtil.format(ResourceStrings.getString(417), text);
                } else if (bearing < 157.5) {
                    text = TextUtil.format(ResourceStrings.getString(422), text);
                } else if (bearing < 202.5) {
                    text = TextUtil.format(ResourceStrings.getString(421), text);
                } else if (bearing < 247.5) {
                    text = TextUtil.format(ResourceStrings.getString(423), text);
                } else if (bearing < 292.5) {
                    text = TextUtil.format(ResourceStrings.getString(424), text);
                } else {
                    text = TextUtil.format(ResourceStrings.getString(420), text);
                }

                return text;
            } else {
                return TextUtil.format(ResourceStrings.getString(418), text);
            }
        } else {
            return text;
        }
    }

    private static String formatDistanceUnit(int meters, int units, boolean capped) {
        String text;
        // Negative distances yield empty text; units code 1 forces metric, 2 forces imperial, and
        // any other value follows the metric flag.
        if (meters < 0) {
            text = "";
        } else {
            switch(units) {
            case 1:
                text = formatMetric(meters, capped);
                break;
            case 2:
                text = formatImperial(meters, capped);
                break;
            default:
                text = metric ? formatMetric(meters, capped) : formatImperial(meters, capped);
            }
        }

        return text;
    }

    private static String formatMetric(int meters, boolean capped) {
        String text;
        // Below 95 m whole meters are shown; 450 m becomes "0", unitLabel, "5" in tenths of a
        // kilometer, and 950 to 1000 m all become "1", unitLabel, "0".
        if (meters < 95) {
            text = TextUtil.format(ResourceStrings.getString(160), Integer.toString(meters));
        } else if (meters < 950) {
            text = TextUtil.format(ResourceStrings.getString(159), "0" + unitLabel + roundedDiv((long)meters, 100));
        } else if (meters <= 1000) {
            text = TextUtil.format(ResourceStrings.getString(159), "1" + unitLabel + "0");
        } else {
            // The decimal string is split before its last three digits: 12600 gives 12 km and 600
            // m. From 10 km only whole kilometers are shown, so 600 (at least 500) rounds up to
            // 13; below 10 km 2960 gives tenths 10, which carries into 3, unitLabel, 0.
            String digits = Integer.toString(meters);
            int split = digits.length() - 3;
            int kilometers = Integer.parseInt(digits.substring(0, split));
            int remainder = Integer.parseInt(digits.substring(split));
            int tenths;
            if (kilometers >= 10 && remainder >= 500) {
                tenths = 0;
                ++kilometers;
            } else {
                tenths = roundedDiv((long)remainder, 100);
                if (tenths == 10) {
                    tenths = 0;
                    ++kilometers;
                }
            }

            // Only the capped variant replaces more than 5000 km with string 164 wrapped around
            // the kilometer text for 5000.
            if (capped && kilometers > 5000) {
                String limit = TextUtil.format(ResourceStrings.getString(159), Integer.toString(5000));
                text = TextUtil.format(ResourceStrings.getString(164), limit);
            } else if (kilometers >= 10) {
                text = TextUtil.format(ResourceStrings.getString(159), Integer.toString(kilometers));
            } else {
                text = TextUtil.format(ResourceStrings.getString(159), kilometers + unitLabel + tenths);
            }
        }

        return text;
    }

    public static void reloadUnits() {
        metric = ResourceStrings.getString(162).equals("metric");
        unitLabel = ResourceStrings.getString(163);
    }

    public static double bearingBetween(GeoPoint from, GeoPoint to) {
        // Coordinates are divided by 1,000,000 to get degrees and multiplied by pi/180 to get
        // radians; y and x follow the initial great-circle bearing formula, and a negative angle
        // in degrees is shifted by 360 so the result lies from 0 up to 360.
        double deltaLon = (double)(to.getLongitude() - from.getLongitude()) / 1000000.0F * 0.017453292519943295;
        double fromLat = (double)from.getLatitude() / 1000000.0F * 0.017453292519943295;
        double toLat = (double)to.getLatitude() / 1000000.0F * 0.017453292519943295;
        double y = Math.sin(deltaLon) * Math.cos(toLat);
        double x = Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(deltaLon);
        double bearing = MathUtil.atan2(y, x) / 0.017453292519943295;
        return bearing < 0.0 ? bearing + 360.0 : bearing;
    }

    public static String formatImperialDistance(int meters, int units) {
        return formatDistanceUnit(meters, units, true);
    }

    // Works in feet scaled by 10000 (3.2808 feet per meter, 5280 feet per mile)
    private static String formatImperial(int meters, boolean capped) {
        // Multiplying by 32808 gives feet times 10000, so 100 m is 3,280,800 (328.08 feet). In
        // these units the thresholds are 502 feet, 0.95 mile and 1 mile.
        long scaledFeet = (long)meters * 32808L;
        String text;
        if (scaledFeet < 5020000L) {
            int feet = (int)scaledFeet / 10000;
            // A fractional part of at least 5000 (half a foot) rounds up; 3,280,800 leaves 800, so
            // 328 feet.
            int roundedFeet = (int)(scaledFeet - (long)(feet * 10000)) >= 5000 ? feet + 1 : feet;
            text = TextUtil.format(ResourceStrings.getString(158), Integer.toString(roundedFeet));
        } else if (scaledFeet < 50160000L) {
            // Tenths of a mile, since 5,280,000 is one tenth of a mile here: 1000 m gives
            // 32,808,000, which rounds to 6.
            text = TextUtil.format(ResourceStrings.getString(161), "0" + unitLabel + roundedDiv(scaledFeet, 5280000));
        } else if (scaledFeet <= 52800000L) {
            text = TextUtil.format(ResourceStrings.getString(161), "1" + unitLabel + "0");
        } else {
            // Same rounding as the metric branch: from 10 miles on, a remainder of at least
            // 26,400,000 (half a mile) adds a mile and drops tenths; below 10 miles a tenths value
            // of 10 carries into miles.
            long miles = scaledFeet / 52800000L;
            long remainder = scaledFeet % 52800000L;
            long tenths;
            if (miles >= 10L && remainder >= 26400000L) {
                tenths = 0L;
                ++miles;
            } else {
                tenths = (long)roundedDiv(remainder, 5280000);
                if (tenths == 10L) {
                    tenths = 0L;
                    ++miles;
                }
            }

            // Only the capped variant replaces more than 3000 miles with string 164 wrapped around
            // the mile text for 3000.
            if (capped && miles > 3000L) {
                String limit = TextUtil.format(ResourceStrings.getString(161), Integer.toString(3000));
                text = TextUtil.format(ResourceStrings.getString(164), limit);
            } else if (miles >= 10L) {
                text = TextUtil.format(ResourceStrings.getString(161), Long.toString(miles));
            } else {
                text = TextUtil.format(ResourceStrings.getString(161), miles + unitLabel + tenths);
            }
        }

        return text;
    }
}
