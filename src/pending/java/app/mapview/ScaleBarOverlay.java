/*
 * Computes and paints a scale bar with two unit systems near the lower-left corner. update
 * measures the ground distance covered by the maximum bar length at the origin. It picks the
 * largest metric and imperial steps that fit within that distance, formats their labels and
 * projects each step back into a pixel width. draw paints only what the last update stored in the
 * fields, so update has to run again after the view changes.
 */
package app.mapview;

import app.geo.GeoPoint;
import geometry.Point;
import app.text.Font;
import app.text.Canvas2;
import app.map.MapView;
import app.strings.ResourceStrings;
import html.TextUtil;

public class ScaleBarOverlay {
    /**
     * Candidate lengths in metres, in ascending order. Steps of 1000 or more are labelled in whole
     * kilometres.
     */
    private static final int[] metricSteps = new int[]{
        5, 10, 20, 50, 100, 200, 500, 1000, 2000,
        5000, 10000, 20000, 50000, 100000, 200000, 500000,
        1000000, 2000000, 5000000
    };
    /**
     * Candidate lengths in feet, in ascending order. Steps of 5280 or more are labelled in miles
     * by integer division; for example, 26400 shows 5.
     */
    private static final int[] imperialSteps = new int[]{
        20, 50, 100, 200, 500, 1000, 2000,
        5280, 10560, 26400, 52800, 105600, 264000,
        528000, 1056000, 2640000, 5280000, 10560000,
        26400000
    };
    /**
     * drawLabel swaps these two fonts between outline and fill depending on its flag.
     */
    private static final Font arrowOn = Display.font(StyleConstants.SCALE_OUTLINE);
    private static final Font arrowOff = Display.font(StyleConstants.SCALE_FILL);
    private int margin;
    private int barLength;
    private int maxBarLength;
    private int thickness;
    private int halfBarLength;
    private int halfThickness;
    private int metricWidth;
    private int imperialWidth;
    private String metricLabel;
    private String imperialLabel;
    private final Point tempPoint;
    private int originX;
    private int originY;
    private Display layout;

    /**
     * Sizes are fixed here through layout.dp. The halves use integer division, so an odd scaled
     * bar height such as 25 gives a half of 12.
     */
    ScaleBarOverlay() {
        margin = 0;
        barLength = 0;
        maxBarLength = 0;
        thickness = 0;
        halfBarLength = 0;
        halfThickness = 0;
        metricWidth = 0;
        imperialWidth = 0;
        metricLabel = "";
        imperialLabel = "";
        tempPoint = new Point();
        originX = 0;
        originY = 0;
        layout = Display.getInstance();
        margin = layout.dp(4);
        barLength = layout.dp(24);
        maxBarLength = layout.dp(120);
        thickness = layout.dp(2);
        halfBarLength = barLength / 2;
        halfThickness = thickness / 2;
        updateOrigin(false);
    }

    /**
     * Returns the one shared instance held by ScaleBarHolder.
     */
    public static ScaleBarOverlay getInstance() {
        return ScaleBarHolder.INSTANCE;
    }

    // Draws the label with a one-pixel outline in the contrasting font.
    private static void drawLabel(Canvas2 g, String label, boolean flag, int x, int y) {
        g.setFont(flag ? arrowOn : arrowOff);
        g.drawString(label, x - 1, y);
        g.drawString(label, x + 1, y);
        g.drawString(label, x, y - 1);
        g.drawString(label, x, y + 1);
        // The centred draw in the other font goes last so that it sits on top of the four offset
        // copies.
        g.setFont(flag ? arrowOff : arrowOn);
        g.drawString(label, x, y);
    }

    /**
     * The bar's vertical centre sits two margins plus half the bar height above the bottom inset.
     * For example, with height 800, margin 8, half height 24 and inset 0, the centre is at 760.
     * The flag raises it by a further bar height.
     */
    private void updateOrigin(boolean flag) {
        originX = margin * 2;
        originY = layout.getHeight() - margin * 2 - halfBarLength - layout.getBottomInset();
        if (flag) {
            originY -= layout.getBarHeight();
        }
    }

    public void update(MapView mapView, boolean flag) {
        // A null map clears both widths and labels, which makes draw skip painting.
        if (mapView != null) {
            int i = 0;
            updateOrigin(flag);
            GeoPoint geopoint = mapView.pointAt(originX, originY);
            double meters = geopoint.distanceTo(mapView.pointAt(originX + maxBarLength, originY));
            // meters to feet
            double feet = meters * 3.2808399;
            metricWidth = 0;
            metricLabel = "";
            // Scans from the largest step downward and keeps the first one that is not larger than
            // the measured distance; for example, 740 m picks 500. If even the smallest step is
            // too long, the width and label stay empty.
            for (int l = metricSteps.length - 1; l >= 0; l--) {
                if (!(meters - (double) metricSteps[l] >= 0.0D)) {
                    continue;
                }
                i = metricSteps[l];
                if (i < 1000) {
                    metricLabel = TextUtil.format(ResourceStrings.getString(160), String.valueOf(i));

                } else {
                    metricLabel = TextUtil.format(ResourceStrings.getString(159), String.valueOf(i / 1000));
                }
                // The origin's geo point is shifted by the step in map units and projected, and
                // its x distance from the origin becomes the pixel width.
                mapView.toPixels(geopoint.translate(0, (int) geopoint.metersToUnits(i)), tempPoint);
                metricWidth = tempPoint.x - originX;
                break;
            }
            imperialWidth = 0;
            imperialLabel = "";
            for (int i1 = imperialSteps.length - 1; i1 >= 0; i1--) {
                if (!(feet - (double) imperialSteps[i1] >= 0.0D)) {
                    continue;
                }
                i = imperialSteps[i1];
                // 5280 feet per mile
                if (i < 5280) {
                    imperialLabel = TextUtil.format(ResourceStrings.getString(158), String.valueOf(i));
                } else {
                    imperialLabel = TextUtil.format(ResourceStrings.getString(161), String.valueOf(i / 5280));
                }
                // Feet are converted back to whole metres by truncation before the same
                // projection; for example, 2000 ft becomes 609 m.
                mapView.toPixels(geopoint.translate(0, (int) geopoint.metersToUnits(new Double(i / 3.2808399).intValue())), tempPoint);
                imperialWidth = tempPoint.x - originX;
                break;
            }

        } else {
            imperialWidth = 0;
            metricWidth = 0;
            imperialLabel = "";
            metricLabel = "";
        }
    }

    public void draw(Canvas2 g, boolean flag) {
        // Nothing is painted when neither unit system produced a width.
        if (metricWidth != 0 || imperialWidth != 0) {
            // The horizontal bar reaches the farther tick plus one thickness, so that tick rests
            // on the bar.
            int i = Math.max(metricWidth, imperialWidth) + thickness;
            // The first pass paints each shape padded by one pixel in one colour. The second pass
            // repaints them at true size in another colour on top, which leaves a border.
            g.setColor(-1);
            g.fillRect(originX - 1, originY - halfBarLength - 1, thickness + 2, barLength + 2);
            g.fillRect(originX - 1, originY - halfThickness - 1, i + 2, thickness + 2);
            g.fillRect(originX + imperialWidth - 1, originY - halfBarLength - 1, thickness + 2, halfBarLength + 1);
            g.fillRect(originX + metricWidth - 1, originY, thickness + 2, halfBarLength + 1);
            g.setColor(-16777216);
            g.fillRect(originX, originY - halfBarLength, thickness, barLength);
            g.fillRect(originX, originY - halfThickness, i, thickness);
            // The imperial tick rises above the axis and the metric tick hangs below it, which
            // matches where the two labels are placed.
            g.fillRect(originX + imperialWidth, originY - halfBarLength, thickness, halfBarLength);
            g.fillRect(originX + metricWidth, originY, thickness, halfBarLength);
            drawLabel(g, imperialLabel, flag, originX + thickness + margin, originY - arrowOn.getHeight() - margin / 2);
            drawLabel(g, metricLabel, flag, originX + thickness + margin, originY + margin / 2);
        }
    }
}
