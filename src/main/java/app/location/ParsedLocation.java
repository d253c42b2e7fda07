/*
 * A Location with a parser for one line of space-separated fields: time, longitude, latitude,
 * accuracy, bearing, speed. "1000 -122.08 37.42 5 -1 3.5" gives time 1000, longitude -122.08,
 * latitude 37.42, accuracy 5, no bearing and speed 3.5.
 */
package app.location;

import android.location.Location;

public class ParsedLocation extends Location {
    public ParsedLocation(Location loc) {
        super(loc);
    }

    public ParsedLocation(String provider) {
        super(provider);
    }

    public static Location parseLocation(String provider, String buffer) {
        ParsedLocation loc = new ParsedLocation(provider);
        String[] fields = buffer.split(" ");
        // Fewer than six fields gives null, and extra fields are ignored. A non-numeric field
        // throws NumberFormatException, and a double space makes an empty field that fails the
        // same way.
        if (fields.length < 6) {
            return null;
        } else {
            loc.setTime(Long.parseLong(fields[0]));
            loc.setLongitude(Double.parseDouble(fields[1]));
            loc.setLatitude(Double.parseDouble(fields[2]));
            loc.setAccuracy(Float.parseFloat(fields[3]));
            float bearing = Float.parseFloat(fields[4]);
            // A negative bearing or speed means absent: the value is not set, so hasBearing or
            // hasSpeed stays false.
            if (bearing >= 0.0f) {
                loc.setBearing(bearing);
            }
            float speed = Float.parseFloat(fields[5]);
            if (speed >= 0.0f) {
                loc.setSpeed(speed);
            }
            return loc;
        }
    }
}
