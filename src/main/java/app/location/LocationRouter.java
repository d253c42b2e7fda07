/*
 * Acts as a LocationSource driven by logged events. dispatchEvent accepts only provider events: it
 * copies and restamps each fix, records the last fix and the enabled flag per provider, and calls
 * the matching callback on every listener registered for that provider. dispatchGpsStatus stores
 * the satellite counts and notifies the GPS status listeners. Registration and both dispatch
 * methods are synchronized on the router, so listeners are called while its lock is held.
 */
package app.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.eventlog.GpsStatusEvent;
import app.eventlog.LocationFixEvent;
import app.eventlog.LogEvent;
import app.eventlog.ProviderDisabledEvent;
import app.eventlog.ProviderEnabledEvent;
import app.eventlog.ProviderEvent;
import app.eventlog.ProviderStatusEvent;

public class LocationRouter implements LocationSource {

    /**
     * Set in the constructor and not changed here, so every dispatched fix gets the current time.
     */
    private boolean useCurrentTime;
    private Location gpsLocation;
    private Location networkLocation;
    private SatelliteStatus gpsStatus;

    /**
     * Both providers start enabled until a disabled event arrives.
     */
    private boolean gpsEnabled;
    private boolean networkEnabled;

    private final List listeners;
    private final List gpsStatusListeners;

    public LocationRouter() {
        this.useCurrentTime = true;
        this.gpsEnabled = true;
        this.networkEnabled = true;
        this.listeners = new LinkedList();
        this.gpsStatusListeners = new LinkedList();
    }

    public synchronized SatelliteStatus getSatelliteStatus() {
        return this.gpsStatus;
    }

    /**
     * Returns the last fix that dispatchEvent recorded for the provider. It returns null before
     * any fix arrives and for any other provider.
     */
    public Location getLastLocation(String provider) {
        if (provider == LocationManager.GPS_PROVIDER) {
            return this.gpsLocation;
        }
        if (provider == LocationManager.NETWORK_PROVIDER) {
            return this.networkLocation;
        }
        return null;
    }

    /**
     * Removes every registration of this listener, across all providers.
     */
    public synchronized void removeUpdates(LocationListener listener) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            if (((ListenerKey) iterator.next()).listener == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * minTime and minDistance are ignored; each matching fix is delivered.
     */
    public synchronized void requestUpdates(String provider, long minTime, float minDistance,
            LocationListener listener) {
        ListenerKey key = new ListenerKey(provider, listener);
        this.listeners.remove(key);
        this.listeners.add(key);
    }

    public synchronized boolean dispatchEvent(LogEvent event) {
        if (!(event instanceof ProviderEvent)) {
            return false;
        }
        ProviderEvent providerEvent = (ProviderEvent) event;
        String providerType = providerEvent.getProvider();
        if (providerEvent instanceof LocationFixEvent) {
            LocationFixEvent fixEvent = (LocationFixEvent) providerEvent;

            // The fix is copied so that setting the provider and time does not change the event's
            // own location.
            Location location = new Location(fixEvent.getLocation());
            location.setProvider(providerType);

            // Stamp the dispatched fix with the current wall-clock time.
            if (this.useCurrentTime) {
                location.setTime(System.currentTimeMillis());
            }

            // The fix is stored before listeners are called, so a listener that calls
            // getLastLocation sees it.
            if (providerType.equals(LocationManager.GPS_PROVIDER)) {
                this.gpsLocation = location;
            } else if (providerType.equals(LocationManager.NETWORK_PROVIDER)) {
                this.networkLocation = location;
            }
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ListenerKey key = (ListenerKey) iterator.next();
                if (key.provider.equals(providerType)) {
                    key.listener.onLocationChanged(location);
                }
            }
        } else if (providerEvent instanceof ProviderEnabledEvent) {
            if (providerType.equals(LocationManager.GPS_PROVIDER)) {
                this.gpsEnabled = true;
            } else if (providerType.equals(LocationManager.NETWORK_PROVIDER)) {
                this.networkEnabled = true;
            }
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ListenerKey key = (ListenerKey) iterator.next();
                if (key.provider.equals(providerType)) {
                    key.listener.onProviderEnabled(providerType);
                }
            }
        } else if (providerEvent instanceof ProviderDisabledEvent) {
            if (providerType.equals(LocationManager.GPS_PROVIDER)) {
                this.gpsEnabled = false;
            } else if (providerType.equals(LocationManager.NETWORK_PROVIDER)) {
                this.networkEnabled = false;
            }
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ListenerKey key = (ListenerKey) iterator.next();
                if (key.provider.equals(providerType)) {
                    key.listener.onProviderDisabled(providerType);
                }
            }
        } else if (providerEvent instanceof ProviderStatusEvent) {
            // Status changes store nothing; they are only forwarded.
            ProviderStatusEvent statusEvent = (ProviderStatusEvent) providerEvent;
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ListenerKey key = (ListenerKey) iterator.next();
                if (key.provider.equals(providerType)) {
                    key.listener.onStatusChanged(providerType, statusEvent.getStatus(),
                            statusEvent.getExtras());
                }
            }
        }
        // Returns true for any provider event, including one of a subtype not handled above.
        return true;
    }

    /**
     * A listener that is already registered is not added again, and the call returns false.
     */
    public synchronized boolean addGpsListener(GpsStatus.Listener listener) {
        if (this.gpsStatusListeners.contains(listener)) {
            return false;
        }
        this.gpsStatusListeners.add(listener);
        return true;
    }

    public synchronized void removeGpsListener(GpsStatus.Listener listener) {
        this.gpsStatusListeners.remove(listener);
    }

    public synchronized boolean dispatchGpsStatus(LogEvent event) {
        if (!(event instanceof GpsStatusEvent)) {
            return false;
        }
        GpsStatusEvent statusEvent = (GpsStatusEvent) event;
        // The status is replaced before listeners are notified, so a listener that calls
        // getSatelliteStatus from its callback gets the new counts.
        this.gpsStatus = new SatelliteStatus(statusEvent.getSatellitesInView(),
                statusEvent.getSatellitesUsed());
        Iterator iterator = this.gpsStatusListeners.iterator();
        while (iterator.hasNext()) {
            GpsStatus.Listener listener = (GpsStatus.Listener) iterator.next();
            listener.onGpsStatusChanged(statusEvent.getEventType());
        }
        return true;
    }

    /**
     * Returns the enabled flags that dispatchEvent maintains, and false for any other provider.
     */
    public boolean isProviderEnabled(String provider) {
        if (provider == LocationManager.GPS_PROVIDER) {
            return this.gpsEnabled;
        }
        if (provider == LocationManager.NETWORK_PROVIDER) {
            return this.networkEnabled;
        }
        return false;
    }
}
