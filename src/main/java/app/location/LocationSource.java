package app.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;

/**
 * Helper interface. Abstracts the Android location manager so that a replay source can stand
 * in for it.
 */
interface LocationSource {
    SatelliteStatus getSatelliteStatus();
    /**
     * May return null when the provider has no last fix.
     */
    Location getLastLocation(String provider);
    void removeUpdates(LocationListener listener);
    /**
     * minTime is in milliseconds and minDistance in metres, as for
     * LocationManager.requestLocationUpdates.
     */
    void requestUpdates(String provider, long minTime, float minDistance,
            LocationListener listener);
    /**
     * Returns whether the listener was added.
     */
    boolean addGpsListener(GpsStatus.Listener listener);
    void removeGpsListener(GpsStatus.Listener listener);
    boolean isProviderEnabled(String provider);
}
