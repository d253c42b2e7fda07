package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A stage of the location pipeline: it hands each fix on to its listener under the stage's own
 * provider name, which the dispatcher uses to route the fix to the next stage. Provider and
 * status changes reach every stage straight from the dispatcher, so the base ignores them.
 */
public class LocationFilter implements LocationListener {
    private final String name;
    protected final LocationListener listener;

    protected LocationFilter(String name, LocationListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * A plain Location is wrapped in an ExtendedLocation, so later stages can read the extras.
     */
    public void onLocationChanged(Location location) {
        ExtendedLocation out = location instanceof ExtendedLocation
                ? (ExtendedLocation) location : new ExtendedLocation(location);
        out.setProvider(name);
        listener.onLocationChanged(out);
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
