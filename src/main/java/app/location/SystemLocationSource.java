/*
 * A LocationSource backed by the platform LocationManager. Most calls pass straight through.
 * GpsStatus listeners are served through GnssStatus callbacks that keep the latest satellite
 * report for getSatelliteStatus. The callbacks table maps each listener to its callback, so adding
 * a listener again replaces its callback and removing it unregisters the callback.
 */
package app.location;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Hashtable;

class SystemLocationSource implements LocationSource {
    private final LocationManager locationManager;
    /**
     * The last satellite report. The platform reports satellites through GnssStatus callbacks; its
     * GpsStatus calls throw from Android 12 on.
     */
    private GnssStatus gnssStatus;
    /** The GnssStatus callback registered for each GpsStatus listener. */
    private final Hashtable callbacks = new Hashtable();
    final LocationEngine owner;

    SystemLocationSource(LocationEngine instance, LocationManager locationManager) {
        this.owner = instance;
        this.locationManager = locationManager;
    }

    @Override
    public SatelliteStatus getSatelliteStatus() {
        // Every satellite in the latest report counts as in view, and those used in the fix count
        // as used. A report of 8 satellites with 5 used gives SatelliteStatus(8, 5). Before any
        // report, both counts are 0.
        int using = 0;
        int inView = 0;
        // The local copy keeps the loop on one report even if a callback replaces the field
        // meanwhile.
        GnssStatus status = gnssStatus;
        for (int i = 0; status != null && i < status.getSatelliteCount(); i++) {
            ++inView;
            if (status.usedInFix(i)) {
                ++using;
            }
        }
        return new SatelliteStatus(inView, using);
    }

    @Override
    public Location getLastLocation(String provider) {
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
    public boolean addGpsListener(final GpsStatus.Listener listener) {
        // Each callback is told to the listener as the GpsStatus event of the same meaning.
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            public void onFirstFix(int ttffMillis) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            public void onSatelliteStatusChanged(GnssStatus status) {
                // The report is stored before the listener is told, so a listener that reads
                // getSatelliteStatus sees it.
                gnssStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        // Adding the same listener again unregisters its older callback, so events do not arrive
        // twice.
        GnssStatus.Callback previous = (GnssStatus.Callback) callbacks.put(listener, callback);
        if (previous != null) {
            locationManager.unregisterGnssStatusCallback(previous);
        }
        return locationManager.registerGnssStatusCallback(callback);
    }

    @Override
    public void removeGpsListener(GpsStatus.Listener listener) {
        // Removing a listener that was never added does nothing.
        GnssStatus.Callback callback = (GnssStatus.Callback) callbacks.remove(listener);
        if (callback != null) {
            locationManager.unregisterGnssStatusCallback(callback);
        }
    }

    @Override
    public boolean isProviderEnabled(String provider) {
        return locationManager.isProviderEnabled(provider);
    }
}
