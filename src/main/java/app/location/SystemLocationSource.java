package app.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

class SystemLocationSource implements LocationSource {
    private final LocationManager locationManager;
    /**
     * Passed back to getGpsStatus so the platform refills this object rather than allocating a new
     * one.
     */
    private GpsStatus gpsStatus;
    final LocationEngine owner;

    SystemLocationSource(LocationEngine instance, LocationManager locationManager) {
        this.owner = instance;
        this.locationManager = locationManager;
    }

    @Override
    public SatelliteStatus getSatelliteStatus() {
        int using = 0;
        int inView = 0;
        // Every satellite reported counts as in view. Only those used in the fix count as using.
        gpsStatus = locationManager.getGpsStatus(gpsStatus);
        for (GpsSatellite satellite : gpsStatus.getSatellites()) {
            ++inView;
            if (satellite.usedInFix()) {
                ++using;
            }
        }
        // Arguments are in order: in view, then used.
        return new SatelliteStatus(inView, using);
    }

    @Override
    public Location getLastLocation(String provider) {
        // Null when the provider has no cached fix. Callers check for it.
        return locationManager.getLastKnownLocation(provider);
    }

    @Override
    public void removeUpdates(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    @Override
    public void requestUpdates(String provider, long minTime, float minDistance,
            LocationListener listener) {
        locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    @Override
    public boolean addGpsListener(GpsStatus.Listener listener) {
        return locationManager.addGpsStatusListener(listener);
    }

    @Override
    public void removeGpsListener(GpsStatus.Listener listener) {
        locationManager.removeGpsStatusListener(listener);
    }

    @Override
    public boolean isProviderEnabled(String provider) {
        return locationManager.isProviderEnabled(provider);
    }
}
