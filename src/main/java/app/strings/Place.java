package app.strings;

import app.geo.GeoPoint;

/**
 * A place the user routes to, shares or remembers: a point with an optional name, address and
 * description, or a typed text that still has to be looked up. The kind tells where it came from:
 * KIND_TEXT, KIND_CURRENT or KIND_POINT here, or the kind its maker passes.
 */
public class Place {
    public static final byte KIND_TEXT = 0;
    public static final byte KIND_CURRENT = 1;
    public static final byte KIND_POINT = 2;

    private final GeoPoint point;
    private final String name;
    private final String address;
    private final String query;
    private final String id;
    private final byte kind;
    private String description;

    public Place(GeoPoint point, String name, String address, String query, String id, byte kind) {
        this.point = point;
        this.name = name;
        this.address = address;
        this.query = query;
        this.id = id;
        this.kind = kind;
    }

    /** The point, without a name. */
    public static Place of(GeoPoint point) {
        return named(point, null);
    }

    public static Place named(GeoPoint point, String name) {
        return new Place(point, name, null, null, null, KIND_POINT);
    }

    /** The user's current location at the point. */
    public static Place ofCurrent(GeoPoint point) {
        return new Place(point, null, null, null, null, KIND_CURRENT);
    }

    /** A place the user typed, found by its text. */
    public static Place fromText(String text) {
        return new Place(null, null, null, text, null, KIND_TEXT);
    }

    public GeoPoint getPoint() {
        return point;
    }

    public int getLatitude() {
        return point.getLatitude();
    }

    public int getLongitude() {
        return point.getLongitude();
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Only a place at a known point, other than the passing current location, is kept. */
    public boolean isStorable() {
        return point != null && kind != KIND_CURRENT;
    }
}
