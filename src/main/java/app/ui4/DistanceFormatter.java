/*
 * Turns integer distances into localized text, and computes the distance and bearing between two
 * GeoPoints. formatDistance and formatDistanceCapped both go through formatByUnit. formatByUnit
 * picks metric or imperial from the uom argument, or otherwise from the unit read from the string
 * table. The capped variant replaces very long distances with a fixed limit wrapped in template
 * 162. formatDirectionalDistance wraps the capped text in one of eight direction templates, chosen
 * from an angle such as the one bearingBetween returns. The unit choice and the decimal separator
 * are static state read at class load, and reloadUnits must be called to re-read them after the
 * string table changes.
 */
package app.ui4;

import util.MathUtil;
import app.geo.GeoPoint;
import app.model.StringTable;
import html.TextUtil;

public class DistanceFormatter {

   /**
    * Default unit system, used only when uom is neither 1 nor 2; true when string 160 reads
    * "metric".
    */
   static boolean useMetric= StringTable.getString(160).equals("metric");

   /**
    * Placed between the whole part and the tenths digit in every fractional output, such as "0" +
    * separator + "3".
    */
   static String decimalSeparator= StringTable.getString(161);

   /**
    * The exact zero texts for each system, computed once at class load, so
    * formatDirectionalDistance can recognise a zero result and leave it without a direction.
    */
   private static final String ZERO_IMPERIAL= TextUtil.format(StringTable.getString(156), "0");
   private static final String ZERO_METRIC= TextUtil.format(StringTable.getString(158), "0");


   private DistanceFormatter() {
   }


   /**
    * Rounds value/denominator half up in fixed point, by shifting 8 bits and adding half the
    * denominator shifted by 7. For example, roundedDivide(450, 100) gives (115200 + 12800) / 100 =
    * 1280, and 1280 >> 8 = 5; roundedDivide(449, 100) gives 1277 >> 8 = 4.
    */
   private static int roundedDivide(long value, int denominator) {
      return (int) (((value << 8) + (denominator << 7)) / denominator >> 8);
   }

   public static int distanceBetween(GeoPoint a, GeoPoint b) {
      return MathUtil.round(Math.sqrt(a.squaredDistance(b)));
   }


   public static String formatDistance(int dist, int uom) {
      return formatByUnit(dist, uom, false);
   }

   public static String formatDirectionalDistance(int dist, int uom, double angle) {
      String text= formatDistanceCapped(dist, uom);
      if (!text.equals(ZERO_IMPERIAL) && !text.equals(ZERO_METRIC)) {
         // Eight 45-degree sectors centred on 0, 45, 90 and so on. Sector 0 wraps around 360, so
         // both 350 and 10 fall in the first branch; an angle of 100 lands in the third branch,
         // below 112.5.
         if (angle >= 337.5 || angle < 22.5) {
            text= TextUtil.format(StringTable.getString(416), text);
         } else if (angle < 67.5) {
            text= TextUtil.format(StringTable.getString(417), text);
         } else if (angle < 112.5) {
            text= TextUtil.format(StringTable.getString(415), text);
         } else if (angle < 157.5) {
            text= TextUtil.format(StringTable.getString(420), text);
         } else if (angle < 202.5) {
            text= TextUtil.format(StringTable.getString(419), text);
         } else if (angle < 247.5) {
            text= TextUtil.format(StringTable.getString(421), text);
         } else if (angle < 292.5) {
            text= TextUtil.format(StringTable.getString(422), text);
         } else {
            text= TextUtil.format(StringTable.getString(418), text);
         }
      }

      return text;
   }


   /**
    * A negative dist means no distance and yields an empty string.
    */
   private static String formatByUnit(int dist, int uom, boolean rounding) {
      if (dist < 0) {
         return "";
      } else {
         String text;

         switch (uom) {
            case 1:
               text= formatMetric(dist, rounding);
               break;
            case 2:
               text= formatImperial(dist, rounding);
               break;
            default:
               text= useMetric ? formatMetric(dist, rounding) : formatImperial(dist, rounding);
         }

         return text;
      }
   }


   private static String formatMetric(int dist, boolean atRoundingDistance) {
      String text;

      // Below 95 the value is shown as an integer with template 158. From 95 to 949 it is shown as
      // tenths with template 157 (340 gives "0.3", 940 gives "0.9"). From 950 to 1000 it is shown
      // as "1.0".
      if (dist < 95) {
         text= TextUtil.format(StringTable.getString(158), Integer.toString(dist));
      } else if (dist < 950) {
         text= TextUtil.format(StringTable.getString(157), "0" + decimalSeparator + roundedDivide(dist, 100));
      } else if (dist <= 1000) {
         text= TextUtil.format(StringTable.getString(157), "1" + decimalSeparator + "0");
      } else {

         // Splits the decimal digits into thousands (whole) and the last three digits (dec). For
         // example, 12600 gives whole 12 and dec 600.
         String strDist= Integer.toString(dist);
         int base= strDist.length() - 3;
         int whole= Integer.parseInt(strDist.substring(0, base));
         int dec= Integer.parseInt(strDist.substring(base));

         // From 10 upward only whole numbers are shown, so dec of 500 or more rounds whole up:
         // 12600 becomes "13". Below that, dec is rounded to tenths with a carry: 2960 gives dec
         // 10, which becomes whole 3 and dec 0, shown as "3" + separator + "0".
         if (whole >= 10 && dec >= 500) {
            whole++;
            dec= 0;
         } else {
            dec= roundedDivide(dec, 100);

            if (dec == 10) {
               whole++;
               dec= 0;
            }
         }

         if (atRoundingDistance && whole > 5000) {
            text= TextUtil.format(StringTable.getString(157), Integer.toString(5000));
            text= TextUtil.format(StringTable.getString(162), text);
         } else if (whole > 10) {
            text= TextUtil.format(StringTable.getString(157), Integer.toString(whole));
         } else {
            text= TextUtil.format(StringTable.getString(157), whole + decimalSeparator + dec);
         }
      }

      return text;
   }


   public static void reloadUnits() {
      useMetric= StringTable.getString(160).equals("metric");
      decimalSeparator= StringTable.getString(161);
   }

   /**
    * Initial great-circle bearing. Coordinates are divided by 1E6 to get degrees and then
    * converted to radians: y is the longitude difference, and lon2 and lat2 hold the latitudes of
    * a and b.
    */
   public static double bearingBetween(GeoPoint a, GeoPoint b) {
      double y= (b.getLongitude() - a.getLongitude()) / 1E6 * 0.017453292519943295;
      double lon2= a.getLatitude() / 1E6 * 0.017453292519943295;
      double lat2= b.getLatitude() / 1E6 * 0.017453292519943295;
      double o= Math.sin(y) * Math.cos(lat2);
      double u= Math.cos(lon2) * Math.sin(lat2) - Math.sin(lon2) * Math.cos(lat2) * Math.cos(y);
      double angle= MathUtil.atan2(o, u) / 0.017453292519943295;
      // Negative angles get 360 added, so callers such as formatDirectionalDistance see values
      // from 0 up to 360.
      return (angle < 0.0D) ? (angle + 360.0D) : angle;
   }


   public static String formatDistanceCapped(int dist, int uom) {
      return formatByUnit(dist, uom, true);
   }

   //imperial

   private static String formatImperial(int dist, boolean atRoundingDistance) {
      String text;
      // dist * 32808 is the distance in feet multiplied by 10000, using 3.2808 feet per unit of
      // dist. Keeping it in a long avoids overflow, and the thresholds below use the same scale:
      // 5020000 is 502 ft and 52800000 is one mile.
      long feet= dist * 32808L;

      if (feet < 5020000L) {
         // Rounds the feet half up, so 32808 * 15 = 492120 gives 49 ft with a remainder of 2120,
         // and the result stays 49.
         int ft= (int) feet / 10000;
         long rem= feet - ft * 10000;
         if (rem >= 5000L)
            ft++;
         text= TextUtil.format(StringTable.getString(156), Integer.toString(ft));
      } else if (feet < 50160000L) {
         // From 502 ft up to 5016 ft the value is shown as tenths of a mile, using 528 ft per
         // tenth. Up to 5280 ft it is shown as "1.0".
         text= TextUtil.format(StringTable.getString(159), "0" + decimalSeparator + roundedDivide(feet, 5280000));
      } else if (feet <= 52800000L) {
         text= TextUtil.format(StringTable.getString(159), "1" + decimalSeparator + "0");
      } else {
         long miles= feet / 52800000L;
         long dec= feet % 52800000L;

         // The same rounding as the metric branch, but here whole numbers start at 10 miles (>=
         // 10) instead of above 10.
         if (miles >= 10L && dec >= 26400000L) {
            miles++;
            dec= 0L;
         } else {
            dec= roundedDivide(dec, 5280000);

            if (dec == 10) {
               miles++;
               dec= 0;
            }
         }

         if (atRoundingDistance && miles > 3000L) {
            text= TextUtil.format(StringTable.getString(159), Integer.toString(3000));
            text= TextUtil.format(StringTable.getString(162), text);
         } else if (miles >= 10L) {
            text= TextUtil.format(StringTable.getString(159), Long.toString(miles));
         } else {
            text= TextUtil.format(StringTable.getString(159), miles + decimalSeparator + dec);
         }
      }

      return text;
   }
}
