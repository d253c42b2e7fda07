/*
 * Presents the points of a Route between two stored indices as an open, unfilled polyline, with
 * line width taken from SpeedSource for each zoom level. It counts as visible only while the route
 * exists, is loaded and is visible. count holds whatever setCount last stored, 0 by default, and
 * is not derived from the points.
 */
package app.mapview;

import app.strings.Route;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;

public class RouteAdapter implements PolylineSource {
    private final Route source;
    private final int type;
    private final int startIndex;
    private final int endIndex;
    private int count = 0;

    public RouteAdapter(Route source, int type, int startIndex, int endIndex) {
        this.source = source;
        this.type = type;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static int hashFlag(boolean value) {
        return value ? -1475408113 : -1476374273;
    }

    @Override
    public int getLineWidth(ZoomLevel zoom) {
        return SpeedSource.sizeFor(zoom);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isValid() {
        return this.source != null && this.source.isLoaded() && this.source.isVisible();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public boolean isVisible() {
        return this.isValid();
    }

    @Override
    public int getStyle() {
        return this.source.getStyle();
    }

    @Override
    public GeoPoint[] getPoints() {
        // Points are fetched from the route on every call using the stored index range.
        return this.source.getPoints(this.startIndex, this.endIndex);
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public int getFillColor() {
        // -1 fill and null point sets go with isClosed being false: only the single point list is
        // drawn.
        return -1;
    }

    @Override
    public GeoPoint[][] getPointSets() {
        return (GeoPoint[][])null;
    }
}
