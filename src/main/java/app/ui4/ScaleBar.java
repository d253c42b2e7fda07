/*
 * Draws a scale bar with metric and imperial lengths near the bottom-left of the screen. update
 * measures the distance covered by barWidth pixels at the bar's origin, then picks the largest
 * metric and imperial step not exceeding it. It projects each step back to a pixel offset for its
 * tick and formats a label. draw uses those offsets and labels, so update must be called first.
 * Sizes are fixed once in the constructor from screen-scaled values.
 */
package app.ui4;

import app.geo.GeoPoint;
import app.map.MapView;
import app.model.StringTable;
import app.text.Canvas2;
import app.text.Font;
import geometry.Point;
import html.TextUtil;

public class ScaleBar {
    /**
     * Ascending; update scans from the end, so the first step not above the measured length is the
     * largest that fits.
     */
    private static final int[] metricSteps =
                    {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000,
                     20000, 50000, 100000, 200000, 500000, 1000000, 2000000,
                     5000000};
    /**
     * Lengths in feet; steps of 5280 or more are labelled as whole miles, so 10560 shows as 2.
     */
    private static final int[] imperialSteps =
                    {20, 50, 100, 200, 500, 1000, 2000, 5280, 10560, 26400,
                     52800, 105600, 264000, 528000, 1056000, 2640000, 5280000,
                     10560000, 26400000};
    private static final Font metricStyle = UiHelper
                    .createFont(TypeTag.METRIC_LABEL);
    private static final Font imperialStyle = UiHelper
                    .createFont(TypeTag.IMPERIAL_LABEL);
    private int margin = 0;
    private int barHeight = 0, barWidth = 0, lineWidth = 0;
    private int halfBarHeight = 0, halfLineWidth = 0;
    private int topLabelWidth = 0, bottomLabelWidth = 0;
    private String topLabel = "", bottomLabel = "";
    private final Point textPoint = new Point();

    private int originX = 0, originY = 0;
    private UiHelper config;

    ScaleBar() {
        config = UiHelper.getInstance();
        margin = config.scaleForScreen(4);
        barHeight = config.scaleForScreen(24);
        barWidth = config.scaleForScreen(120);
        lineWidth = config.scaleForScreen(2);
        // Integer halves, so a line width of 3 gives 1.
        halfBarHeight = barHeight / 2;
        halfLineWidth = lineWidth / 2;
        computeOrigin(false);
    }

    public static ScaleBar getInstance() {
        return DefaultInstance.sharedInstance;
    }

    private static void drawTick(Canvas2 canvas, String txt,
                                 boolean showMetric,
                                 int x, int y) {
        // draw offset copies to simulate border
        canvas.setFont(showMetric ? metricStyle : imperialStyle);
        canvas.drawString(txt, x - 1, y);
        canvas.drawString(txt, x + 1, y);
        canvas.drawString(txt, x, y - 1);
        canvas.drawString(txt, x, y + 1);

        canvas.setFont(showMetric ? imperialStyle : metricStyle);
        canvas.drawString(txt, x, y);
    }

    private void computeOrigin(boolean footerVisible) {
        originX = margin * 2;
        // E.g. height 320, margin 4, bar height 24 and title bar 20 give y = 320 - 8 - 12 - 20 =
        // 280, with the vertical offset subtracted too when the footer shows.
        originY = config.getHeight() - (margin * 2) - halfBarHeight
                        - config.getTitleBarHeight();
        if (footerVisible) {
            originY -= config.getVerticalOffset();
        }
        return;
    }

    /*
    Compute a common 'nice' size based on screen measure.
   */
    public void update(MapView map, boolean footerVisible) {
        if (map != null) {
            computeOrigin(footerVisible);

            // compute length of scale in meters
            GeoPoint p = map.coordinateAt(originX, originY);
            final GeoPoint q = map
                            .coordinateAt(originX + barWidth, originY);
            double meters = p.squaredDistance(q);
            meters = Math.sqrt(meters);
            // 3.2808399 feet per meter converts the same measured length for the imperial scan.
            double feet = meters * 3.2808399D;

            metric:
            {
                for (int i = metricSteps.length - 1; i >= 0; i--) {
                    // For 730 meters the scan stops at 500 and formats string 158 with "500"; for
                    // 1500 it stops at 1000 and formats string 157 with "1".
                    if ((meters - metricSteps[i]) >= 0) {
                        final int size = metricSteps[i];
                        if (size < 1000) {
                            topLabel = TextUtil.format(StringTable
                                            .getString(158), String
                                            .valueOf(size));
                        } else {
                            topLabel = TextUtil.format(StringTable
                                            .getString(157), String
                                            .valueOf(size / 1000));
                        }
                        // The chosen length is added to the origin's second coordinate in map
                        // units, and the projected x minus originX becomes the tick's pixel
                        // offset.
                        GeoPoint t = p.translate(0, (int) p.metersToUnits(size));
                        map.projectToScreenCentered(t, textPoint);

                        topLabelWidth = textPoint.x - originX;
                        break metric;
                    }
                }
                // Reached only when no step fits, below 5 meters; zero width makes draw skip the
                // bar if the imperial width is zero too.
                topLabelWidth = 0;
                topLabel = "";
            }

            imperial:
            {
                for (int i = imperialSteps.length - 1; i >= 0; i--) {
                    if ((feet - imperialSteps[i]) >= 0) {
                        final int size = imperialSteps[i];
                        if (size < 5280) {
                            bottomLabel = TextUtil.format(StringTable
                                            .getString(156), String
                                            .valueOf(size));
                        } else {
                            bottomLabel = TextUtil.format(StringTable
                                            .getString(159), String
                                            .valueOf(size / 5280));
                        }
                        // The step is converted to meters and truncated before conversion to
                        // units, so 5280 feet becomes 1609 meters.
                        GeoPoint t = p.translate(0, (int) p
                                        .metersToUnits(new Double(
                                                        size / 3.2808399D)
                                                        .intValue()));
                        map.projectToScreenCentered(t, textPoint);

                        bottomLabelWidth = textPoint.x - originX;
                        break imperial;
                    }
                }
                bottomLabelWidth = 0;
                bottomLabel = "";
            }
        } else {
            // Without a map both labels and widths are cleared, so draw renders nothing.
            topLabelWidth = bottomLabelWidth = 0;
            bottomLabel = topLabel = "";
        }
    }

    public void draw(Canvas2 rgb, boolean showMetricOnTop) {

        // The horizontal bar runs to the longer tick plus one line width, so it covers both tick
        // positions.
        int width = Math.max(topLabelWidth, bottomLabelWidth)
                        + lineWidth;
        // In the first pass every rectangle is one pixel larger on each side than the matching
        // rectangle in the second pass.
        if (topLabelWidth != 0 || bottomLabelWidth != 0) {
            // occlude rectangles
            rgb.setColor(-1);
            // vertical border left
            rgb.fillRect(originX - 1, originY - halfBarHeight - 1,
                            lineWidth + 2, barHeight + 2);
            // horizontal border
            rgb
                            .fillRect(originX - 1, originY - halfLineWidth
                                            - 1, width + 2,
                                            lineWidth + 2
                            );
            // vertical border bottom line
            rgb.fillRect(originX + bottomLabelWidth - 1, originY
                            - halfBarHeight - 1, lineWidth + 2,
                            halfBarHeight + 1);
            // vertical border top line
            rgb.fillRect(originX + topLabelWidth - 1, originY, lineWidth
                            + 2, halfBarHeight + 1);

            // foreground 
            rgb.setColor(-16777216);

            //vertical left
            rgb.fillRect(originX, originY - halfBarHeight, lineWidth,
                            barHeight);
            // horizontal
            rgb.fillRect(originX, originY - halfLineWidth, width,
                            lineWidth);
            // lower (intermediate) vertical
            rgb.fillRect(originX + bottomLabelWidth, originY
                            - halfBarHeight, lineWidth, halfBarHeight);
            // upper (end) vertical
            rgb.fillRect(originX + topLabelWidth, originY, lineWidth,
                            halfBarHeight);

            // Labels start one margin to the right of the left vertical line.
            int x = originX + lineWidth + margin;
            // The imperial label is placed above the bar, one font height plus half a margin above
            // originY, next to its upward tick.
            int y = originY - metricStyle.getHeight() - margin / 2;

            // showMetricOnTop only chooses which font draws the outline and which the center; it
            // does not swap positions.
            drawTick(rgb, bottomLabel, showMetricOnTop, x, y);

            // The metric label goes half a margin below the bar, beside its downward tick.
            y = originY + margin / 2;
            drawTick(rgb, topLabel, showMetricOnTop, x, y);
        }
    }
}
