package app.model;

import app.tags.ProtoMessage;
import app.ui4.GlyphCache;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Driving directions: status 0 and leg record type 0, with up to three alternative routes and
 * the traffic delay of each.
 */
public class DirectionsRoute extends RouteDirections {
    public DirectionsRoute(GlyphCache cache) {
        super(cache);
        status = 0;
    }

    public DirectionsRoute(RouteStore store) {
        super(store, null);
        status = 0;
    }

    /**
     * Directions read back from a request record: its title at field 1 and the directions reply
     * at field 2.
     */
    public static DirectionsRoute parseDirections(ProtoMessage request, GlyphCache cache) {
        DirectionsRoute route = new DirectionsRoute(cache);
        route.loadFromRecord(request.getMessage(2), null);
        route.setLabel(request.getString(1));
        return route;
    }

    /** The extra time that traffic adds to the current route, in seconds; 0 when unknown. */
    public int getDelay() {
        RouteData leg = getCurrentLeg();
        return leg == null ? 0 : leg.getDelay();
    }

    /** The route starts at the user's location, so it follows the user. */
    public boolean isTracking() {
        return getHead() != null && getHead().isCurrentLocation();
    }

    public RouteDirections copy() {
        return new DirectionsRoute(createSnapshot());
    }

    public int getMaxLegs() {
        return 3;
    }

    int getKind() {
        return 0;
    }

    /** The output must also be an OutputStream. */
    public void write(DataOutput output) throws IOException {
        buildLegRecord(0).writeTo((OutputStream) output);
    }
}
