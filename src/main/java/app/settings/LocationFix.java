package app.settings;

import app.geo.GeoPoint;
import app.tags.ProtoMessage;

/**
 * Parses a location fix.
 *
 */

public class LocationFix {
    private final int status;
    private final GeoPoint location;
    private final int accuracy;
    private final int timestamp;

    protected LocationFix(int status, GeoPoint location, int accuracy, int timestamp) {
        this.status = status;
        this.location = location;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    /**
     * Returns a new invalid location fix.
     */
    public static LocationFix invalid() {
        // The invalid fix has status 1 and a null location, so callers must check isValid before
        // using getLocation.
        return new LocationFix(1, null, 0, 0);
    }

    /**
     * Parses a location response.
     *
     * @param message the response to parse
     */
    public static LocationFix parse(ProtoMessage message) {
        // Any nonzero status yields the same invalid fix; the received code is not kept.
        if (message.getInt(1) == 0) { // status code for success
            ProtoMessage location = message.getMessage(2);
            ProtoMessage latlng = location.getMessage(1);
            // Integer division truncates toward zero, so 123456789 becomes 12345678 and -15
            // becomes -1.
            int latitude = latlng.getInt(1) / 10;
            int longitude = latlng.getInt(2) / 10;
            GeoPoint loc = new GeoPoint(latitude, longitude);
            int accuracy = location.getInt(3);
            int timestamp = location.getInt(4);

            return new LocationFix(0, loc, accuracy, timestamp);
        } else return invalid();
    }

    /**
     * Returns true if the fix is valid.
     */
    public boolean isValid() {
        return status == 0;
    }

    /**
     * Returns the location as a GeoPoint.
     */
    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Returns the location accuracy.
     */
    public int getAccuracy() {
        return accuracy;
    }
}
