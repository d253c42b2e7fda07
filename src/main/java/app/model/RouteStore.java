/*
 * Stored route with a point, point list, head and tail waypoints, index lookup, zoom and segments.
 */
package app.model;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.map.MapView;
import app.tags.ProtoMessage;

public interface RouteStore {
    GeoPoint getPoint();

    GeoPoint[] getPoints();

    int indexOf(int index);

    Waypoint getHead();

    void setHead(Waypoint point);

    Waypoint getTail();

    void setTail(Waypoint point);

    ZoomLevel zoomFor(MapView view);

    ProtoMessage getSegments();
}
