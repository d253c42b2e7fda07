/*
 * Records geographic points the user adds while measuring, draws a glyph at each one, and sums the
 * lengths of the consecutive segments. start and stop switch the measuring flag and reset the
 * point list. addPoint appends a point and rebuilds the path cell that getCells exposes to the
 * renderer. refreshTasks swaps a single touchscreen button between two actions based on the shared
 * instance's state. setMapScreen must be called before onMapChanged, because onMapChanged uses the
 * stored controller.
 */
package app.ui4;

import logging.Logger;
import app.geo.GeoPoint;
import app.labs.MeasureLab;
import app.labs.ScaleLab;
import app.map.MapView;
import app.map.PathOverlay;
import app.text.Canvas2;
import app.text.Image;
import dialog.ViewHandle;
import dialog.ViewFactory;
import geometry.Point;
import java.util.Vector;

public class DistanceMeasurer implements RowSource {
    /**
     * Four marker glyphs; drawLabels picks labels[i % 4], so the fifth point reuses the first
     * glyph, the sixth the second, and so on.
     */
    private static final char[] labels = {UiHelper.whatsNewGlyphV,
                    UiHelper.whatsNewGlyphW, UiHelper.whatsNewGlyphX,
                    UiHelper.whatsNewGlyphY};
    /**
     * Set by setMapScreen and dereferenced without a null check in onMapChanged, so setMapScreen
     * must run first.
     */
    MapController mapScreen;
    private boolean measuring = false;
    /**
     * Ordered list of GeoPoint; start replaces it with a fresh Vector while stop empties the
     * existing one in place.
     */
    private Vector points = new Vector();
    /**
     * Null whenever there are fewer than two points, and getCells hands that null straight to its
     * caller.
     */
    private LayoutSource[] overlays;
    /**
     * Scratch point that drawLabels overwrites for every projected point, so no Point is allocated
     * per label.
     */
    private final Point tmpPoint = new Point();

    /**
     * After refreshTasks at most one of enableTask and disableTask is non-null, because both are
     * disposed before one is created.
     */
    private ViewHandle enableTask;
    private ViewHandle disableTask;

    DistanceMeasurer() {
    }

    public static DistanceMeasurer getInstance() {
        return SharedInstances.instance;
    }

    /**
     * With zero or one point there is no segment to draw, so the cell array is dropped; otherwise
     * a single PathOverlay cell is built from a fresh array of the points.
     */
    private void rebuildOverlays() {
        if (points.size() < 2) {
            overlays = null;
        } else {
            // copy points to array
            GeoPoint[] copy = new GeoPoint[points.size()];
            for (int i = 0; i < copy.length; i++) {
                copy[i] = (GeoPoint) points.elementAt(i);
            }
            // construct object to draw array of points
            overlays = new LayoutSource[]{new PathOverlay(copy,
                            -14006936,
                            5)};
        }
    }

    final void refreshTasks() {
        // Reads the flag of the shared instance from getInstance, not this object's own field.
        if (getInstance().isMeasuring()) {
            cancelEnableTask();
            cancelDisableTask();
            // While measuring, the button gets id 13 and a RefreshAction; otherwise id 12 and a
            // ResetAction, both at (5, 20).
            disableTask = ViewFactory.getInstance()
                    .createTouchscreenButton(5, 20,
                            13,
                            new RefreshAction(this));
        } else {
            cancelDisableTask();
            cancelEnableTask();
            enableTask = ViewFactory.getInstance()
                    .createTouchscreenButton(5, 20,
                            12,
                            new ResetAction(this));
        }
    }

    private void cancelEnableTask() {
        if (enableTask != null) {
            enableTask.dispose();
            enableTask = null;
        }
    }

    private void cancelDisableTask() {
        if (disableTask != null) {
            disableTask.dispose();
            disableTask = null;
        }
    }

    // implements RowSource interface
    @Override
    public LayoutSource[] getCells() {
        return overlays;
    }

    // append point.
    public void addPoint(GeoPoint p) {
        points.addElement(p);
        // Logs only when the count becomes exactly two, when the first segment exists; later
        // points are not logged.
        if (points.size() == 2) {
            // first segment added
            Logger.log((short) 'G', "u-add", "" + ScaleLab.instance.getId());
        }
        // Rebuilt on every append so the next getCells call already includes the new point.
        rebuildOverlays();
    }

    public void setMapScreen(MapController screen) {
        mapScreen = screen;
        // When MeasureLab is inactive, any existing buttons are disposed and none are created.
        if (MeasureLab.instance.isActive()) {
            refreshTasks();
        } else {
            cancelEnableTask();
            cancelDisableTask();
        }
    }

    public void drawLabels(Canvas2 canvas, MapView mapView) {
        Image img;
        for (int i = 0; i < points.size(); i++) {
            // derive screen coord of GeoPoint.
            mapView.projectToScreen((GeoPoint) points.elementAt(i), tmpPoint);
            // find corresponding icon.
            img = UiHelper.getInstance().getWhatsNewDots()
                    .getGlyphImage(labels[i % labels.length]);
            // Centers the glyph on the point: a 16x16 image at projected (100, 50) is drawn at
            // (92, 42).
            canvas.drawImage(img, tmpPoint.getX() - img.getWidth() / 2,
                            tmpPoint.getY() - img.getHeight() / 2);
        }
    }

    public boolean isMeasuring() {
        return measuring;
    }

    // Commands
    public void start() {
        measuring = true;
        points = new Vector();
        Logger.log((short) 'G', "u-start", "" + ScaleLab.instance.getId());
    }

    public void stop() {
        measuring = false;
        // The point count is appended to the event name before the list is cleared, so three
        // points log "u-stop3".
        Logger.log((short) 'G', "u-stop" + points.size(), "" + ScaleLab.instance.getId());
        // discard any existing data
        points.removeAllElements();
        // Clearing the cells keeps getCells from returning the old path once the points are gone.
        overlays = null;
    }

    public int totalDistance() {
        int result;
        // Sums each consecutive pair, so points A, B, C give d(A,B) + d(B,C); with zero or one
        // point the result is 0.
        if (points.size() > 1) {
            result = 0;
            for (int i = 0, j = 1; j < points.size(); i++, j++) {
                GeoPoint p1 = (GeoPoint) points.elementAt(i), p2 = (GeoPoint) points.elementAt(j);
                result = result + DistanceFormatter
                        .distanceBetween(p1, p2);
            }
        } else {
            result = 0;
        }
        return result;
    }

    public void onMapChanged() {
        // The controller is told the route ended before the button is rebuilt for the current
        // state.
        mapScreen.onRouteEnd();
        refreshTasks();
    }
}
