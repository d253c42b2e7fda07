/*
 * Represents one route waypoint as a value with all-final fields: a type code plus optional query,
 * coordinates, fingerprint, name, panorama id and placemark route. Static factories fix the type
 * code, and the isX checks read it back. encode writes query, coordinates and fingerprint,
 * toMessage writes type, name and placemark, and fromProtoWithType rebuilds a waypoint from that
 * pair. equals and hashCode compare all seven fields.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.locationhistory.MessageItem;
import app.map.LocationCodec;
import app.tags.ProtoMessage;
import html.TextUtil;

public class Waypoint {
    /**
     * Shared instance of type 2 with every field null, returned by getEmpty.
     */
    private static final Waypoint EMPTY = ofPoint((GeoPoint) null);
    private final GeoPoint coordinates;
    private final String fingerprint;
    private final String name;
    private final Route placemark;
    private final String streetViewPanoramaId;
    private final int type;
    private final String query;

    private Waypoint(int type, String query, GeoPoint coordinates, String fingerprint, String name, String streetViewPanoramaId, Route placemark) {
        this.type = type;
        this.query = query;
        this.coordinates = coordinates;
        this.fingerprint = fingerprint;
        this.name = name;
        this.streetViewPanoramaId = streetViewPanoramaId;
        this.placemark = placemark;
    }

    /**
     * A null waypoint yields an empty message. Coordinates go to field 2, and query and
     * fingerprint go to fields 1 and 3 only when non-empty; these are the fields fromProto and
     * fromProtoWithType read back.
     */
    public static ProtoMessage encode(Waypoint waypoint) {
        ProtoMessage message = new ProtoMessage(DescriptorRegistry.waypointDescriptor);
        if (waypoint != null) {
            if (waypoint.getCoordinates() != null) {
                message.setMessage(2, LocationCodec.encodeWaypoint(waypoint.getCoordinates()));
            }
            if (!TextUtil.isEmpty(waypoint.getQuery())) {
                message.setString(1, waypoint.getQuery());
            }
            if (!TextUtil.isEmpty(waypoint.getFingerprint())) {
                message.setString(3, waypoint.getFingerprint());
            }
        }
        return message;
    }

    public static Waypoint getEmpty() {
        return EMPTY;
    }

    /**
     * Maps route data onto waypoint fields: labels become the query, location the coordinates,
     * transition text the fingerprint, label the name and promo text the panorama id. The route
     * itself is kept as the placemark.
     */
    private static Waypoint createFromRoute(int type, Route route) {
        return new Waypoint(type, route.getLabels(), route.getLocation(), route.getTransitionText(), route.getLabel(), route.getPromoText(), route);
    }

    public static Waypoint ofCoordinates(GeoPoint coordinates) {
        return ofCoordinatesNamed(coordinates, null);
    }

    public static Waypoint ofCoordinatesNamed(GeoPoint coordinates, String name) {
        return new Waypoint(1, null, coordinates, null, name, null, null);
    }

    /**
     * Always yields type 3 with no name; the panorama id comes from field 15 of extra, not of
     * message.
     */
    public static Waypoint fromProto(ProtoMessage message, ProtoMessage extra) {
        String q = message.getString(1);
        String fingerprint = message.getString(3);
        return ofFingerprintedPlace(q, LocationCodec.parseLocation(message.getMessage(2)), fingerprint, null, extra.getString(15));
    }

    public static Waypoint ofRouteEnd(Route route) {
        return createFromRoute(7, route);
    }

    /**
     * Copies every field except name and panorama id, which are replaced even with null.
     */
    public static Waypoint withNames(Waypoint waypoint, String name, String streetViewPanoramaId) {
        return new Waypoint(waypoint.getType(), waypoint.getQuery(), waypoint.getCoordinates(), waypoint.getFingerprint(), name, streetViewPanoramaId, waypoint.getPlacemark());
    }

    public static Waypoint ofPlace(MessageItem place) {
        return new Waypoint(6, null, place.getContent(), null, place.getSender(), null, null);
    }

    public static Waypoint ofQuery(String query) {
        return new Waypoint(0, query, null, null, null, null, null);
    }

    public static Waypoint ofQueryAt(String query, GeoPoint coordinates) {
        return new Waypoint(5, query, coordinates, null, null, null, null);
    }

    public static Waypoint ofFingerprintedPlace(String query, GeoPoint coordinates, String fingerprint, String name, String streetViewPanoramaId) {
        return new Waypoint(3, query, coordinates, fingerprint, name, streetViewPanoramaId, null);
    }

    /**
     * Null-safe equality: two nulls match, and a null on one side only does not.
     */
    private static boolean objectsEqual(Object a, Object b) {
        return a == null && b == null ? true : a == null ? false : a.equals(b);
    }

    public static Waypoint ofPoint(GeoPoint coordinates) {
        return new Waypoint(2, null, coordinates, null, null, null, null);
    }

    /**
     * Reads type, name and the optional placemark from message, the layout toMessage writes.
     * Query, fingerprint and coordinates come from extra, the layout encode writes. The panorama
     * id is not carried and stays null.
     */
    public static Waypoint fromProtoWithType(ProtoMessage message, ProtoMessage extra) {
        int type = message.getInt(1);
        String name = message.getString(2);
        Route placemark = message.has(3) ? new Route(message.getMessage(3)) : null;
        String query = extra.getString(1);
        String fingerprint = extra.getString(3);
        GeoPoint coordinates = LocationCodec.parseLocation(extra.getMessage(2));
        return new Waypoint(type, query, coordinates, fingerprint, name, null, placemark);
    }

    /**
     * Route steps share type 3 with fingerprinted places, so the isX checks cannot tell them
     * apart; stops use type 4, which has no check of its own.
     */
    public static Waypoint ofRouteStep(Route route) {
        return createFromRoute(3, route);
    }

    public static Waypoint ofRouteStop(Route route) {
        return createFromRoute(4, route);
    }

    /**
     * Type is always written; name only when non-empty, placemark only when present.
     */
    public ProtoMessage toMessage() {
        ProtoMessage message = new ProtoMessage(DescriptorRegistry.waypointLayerDescriptor);
        message.setInt(1, this.type);
        if (!TextUtil.isEmpty(this.name)) {
            message.setString(2, this.name);
        }
        if (this.placemark != null) {
            message.setMessage(3, this.placemark.getProto());
        }
        return message;
    }

    /**
     * Keeps type, query, fingerprint, name and panorama id but clears the placemark, so a copy of
     * a route-based waypoint loses its route.
     */
    public Waypoint withCoordinates(GeoPoint newCoordinates) {
        return new Waypoint(this.type, this.query, newCoordinates, this.fingerprint, this.name, this.streetViewPanoramaId, null);
    }

    /**
     * False for types 1, 2, 6 and 7; true for 0, 3, 4, 5 and any other code.
     */
    public boolean isGeneric() {
        return (isCurrentLocation() || isPoint() || isPlace() || isRouteEnd()) ? false : true;
    }

    public int getType() {
        return this.type;
    }

    public String getQuery() {
        return this.query;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Waypoint)) {
            return false;
        }
        Waypoint other = (Waypoint) o;
        if (this.type == other.type && objectsEqual(this.query, other.query) && objectsEqual(this.coordinates, other.coordinates) && objectsEqual(this.fingerprint, other.fingerprint) && objectsEqual(this.name, other.name) && objectsEqual(this.streetViewPanoramaId, other.streetViewPanoramaId) && objectsEqual(this.placemark, other.placemark)) {
            return true;
        }
        return false;
    }

    public GeoPoint getCoordinates() {
        return this.coordinates;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }

    public String getName() {
        return this.name;
    }

    public String getStreetViewPanoramaId() {
        return this.streetViewPanoramaId;
    }

    public Route getPlacemark() {
        return this.placemark;
    }

    public boolean isQuery() {
        return this.type == 0;
    }

    public boolean isCurrentLocation() {
        return this.type == 1;
    }

    public boolean isPoint() {
        return this.type == 2;
    }

    public boolean isRouteEnd() {
        return this.type == 7;
    }

    public boolean isQueryAt() {
        return this.type == 5;
    }

    public boolean isPlace() {
        return this.type == 6;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme over the same seven fields as equals, with null
        // fields adding 0, so equal waypoints share a hash; the leading type + 31 is 31 * 1 +
        // type.
        return ((((((this.type + 31) * 31 + (this.query == null ? 0 : this.query.hashCode())) * 31
                + (this.coordinates == null ? 0 : this.coordinates.hashCode())) * 31
                + (this.fingerprint == null ? 0 : this.fingerprint.hashCode())) * 31
                + (this.name == null ? 0 : this.name.hashCode())) * 31
                + (this.streetViewPanoramaId == null ? 0 : this.streetViewPanoramaId.hashCode())) * 31
                + (this.placemark == null ? 0 : this.placemark.hashCode());
    }

    @Override
    public String toString() {
        // Lists only non-null fields, with the type shown as source; for example, ofQuery("cafe")
        // prints Waypoint {source=0, query="cafe"}.
        StringBuffer sb = new StringBuffer();
        sb.append("Waypoint {");
        sb.append("source=" + this.type);
        if (this.query != null) {
            sb.append(", query=\"" + this.query + "\"");
        }
        if (this.coordinates != null) {
            sb.append(", coordinates=" + this.coordinates);
        }
        if (this.fingerprint != null) {
            sb.append(", fingerprint=\"" + this.fingerprint + "\"");
        }
        if (this.name != null) {
            sb.append(", name=\"" + this.name + "\"");
        }
        if (this.streetViewPanoramaId != null) {
            sb.append(", streetViewPanoramaId=\"" + this.streetViewPanoramaId + "\"");
        }
        if (this.placemark != null) {
            sb.append(", placemark=\"" + this.placemark + "\"");
        }
        sb.append("}");
        return sb.toString();
    }
}
