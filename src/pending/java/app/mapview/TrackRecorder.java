/*
 * Collects geo points in a Vector on one shared instance. It exposes them as a single RouteLine
 * overlay once at least two points exist, and draws a marker image at each point. startRecording
 * and stopRecording switch the running flag and reset the points. refreshTracking replaces
 * whichever item layer exists with the one that matches that flag. attachHost must run before
 * onHostResume, because onHostResume calls into the host.
 */
package app.mapview;

import logging.Logger;
import app.geo.GeoPoint;
import geometry.Point;
import app.text.Image;
import app.text.Canvas2;
import app.map.MapView;
import app.map.RouteLine;
import app.overlay.ItemFactory;
import app.overlay.ItemLayer;
import app.user.Features;
import app.user.UserContext;
import java.util.Vector;

public class TrackRecorder implements OverlayProvider {
    /**
     * Points take these markers in turn using i % 4, so the fifth point reuses the first marker.
     */
    private static final char[] LABELS = new char[]{
            Display.MARKER_1,
            Display.MARKER_2,
            Display.MARKER_3,
            Display.MARKER_4
    };

    /**
     * Null while fewer than two points exist and again after stopRecording, so callers of
     * getOverlays must handle null.
     */
    private Overlay[] overlays;

    MapActivity host;

    private boolean running;
    private ItemLayer idleTimer;
    private ItemLayer activeTimer;
    private Vector points;

    private final Point scratch;

    TrackRecorder() {
        running = false;
        points = new Vector();
        scratch = new Point();
    }

    public static TrackRecorder getInstance() {
        return RecorderHolder.INSTANCE;
    }

    /**
     * Copies the Vector into an array and wraps it in one RouteLine. With fewer than two points,
     * the overlays are cleared instead.
     */
    private void rebuildOverlays() {
        if (points.size() < 2) {
            overlays = null;
            return;
        }
        GeoPoint[] geoPoints = new GeoPoint[points.size()];
        for (int i = 0; i < geoPoints.length; i++) {
            geoPoints[i] = (GeoPoint) points.elementAt(i);
        }
        overlays = new Overlay[]{
                new RouteLine(geoPoints, -14006936, 5)
        };
    }

    /**
     * Both layers are destroyed before one matching the recording state is created, so at most one
     * exists afterwards. The state is read through the shared instance rather than this object.
     */
    final void refreshTracking() {
        if (getInstance().isRecording() == true) {
            cancelIdleTimer();
            cancelActiveTimer();
            activeTimer = ItemFactory.getInstance().create(5, 20, 13, new StartRecordingAction(this));
        } else {
            cancelActiveTimer();
            cancelIdleTimer();
            idleTimer = ItemFactory.getInstance().create(5, 20, 12, new StopRecordingAction(this));
        }
    }

    private void cancelIdleTimer() {
        if (idleTimer != null) {
            idleTimer.destroy();
            idleTimer = null;
        }
    }

    private void cancelActiveTimer() {
        if (activeTimer != null) {
            activeTimer.destroy();
            activeTimer = null;
        }
    }

    @Override
    public Overlay[] getOverlays() {
        return overlays;
    }

    /**
     * Every addition rebuilds the whole overlay array. The log entry fires when the count reaches
     * exactly two.
     */
    public void addPoint(GeoPoint point) {
        points.addElement(point);
        if (points.size() == 2) {
            Logger.log((short) 71, "u-add", "" + UserContext.current.getId());
        }
        rebuildOverlays();
    }

    public void attachHost(MapActivity host) {
        this.host = host;
        // With the feature off, both layers are destroyed and neither is recreated.
        if (Features.current.isEnabled()) {
            refreshTracking();
        } else {
            cancelIdleTimer();
            cancelActiveTimer();
        }
    }

    /**
     * Each point is projected into scratch and its marker is centred there; for example, a 16x16
     * image at (100, 50) is drawn from (92, 42).
     */
    public void drawRoute(Canvas2 g, MapView mapView) {
        for (int i = 0; i < points.size(); i++) {
            mapView.project((GeoPoint) points.elementAt(i), scratch);
            Image bitmap = Display.getInstance().getImages().getBitmap(LABELS[i % 4]);
            g.drawImage(bitmap, scratch.getX() - bitmap.getWidth() / 2, scratch.getY() - bitmap.getHeight() / 2);
        }
    }

    public boolean isRecording() {
        return running;
    }

    public void startRecording() {
        running = true;
        // A fresh empty list drops any earlier points. Overlays are left alone until the next
        // addPoint rebuilds them.
        points = new Vector();
        Logger.log((short) 71, "u-start", "" + UserContext.current.getId());
    }

    public void stopRecording() {
        running = false;
        // The point count is appended to the event name before the list is cleared; for example,
        // three points give "u-stop3".
        Logger.log((short) 71, "u-stop" + points.size(), "" + UserContext.current.getId());
        points.removeAllElements();
        overlays = null;
    }

    /**
     * Sums the distances between consecutive points, so zero or one point gives 0.
     */
    public int getTotalDistance() {
        int total = 0;
        if (points.size() > 1) {
            GeoPoint last = (GeoPoint) points.elementAt(0);
            for (int i = 1; i < points.size(); i++) {
                GeoPoint current = (GeoPoint) points.elementAt(i);
                int d = DistanceFormatter.distanceBetween(last, current);
                total += d;
                last = current;
            }
        }
        return total;
    }

    /**
     * Depends on host having been set by attachHost. It resumes the host first and then rebuilds
     * the tracking layer.
     */
    public void onHostResume() {
        host.onResume();
        refreshTracking();
    }
}
