/*
 * Filters raw fixes before handing them to LocationFilter: it drops network fixes while GPS is
 * usable, and it wraps fixes from the "driveabout_gps_fixup" provider in an ExtendedLocation
 * marked as GPS with an accuracy flag. GPS usability is read from the owner's location source at
 * construction and in refreshGpsEnabled, and is then updated by the provider enable, disable and
 * status callbacks. Disabling GPS, or any GPS status other than AVAILABLE, clears the accepted
 * flag, so the next fixup fix is judged by the drift threshold again.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

class BaseLocationProvider extends LocationFilter {

    final LocationEngine owner;
    private boolean gpsEnabled;
    private int gpsStatus;
    /**
     * Records whether the last fixup fix passed its accuracy check, and chooses which threshold
     * the next one is held to.
     */
    private boolean fixAccepted;
    private ExtendedLocation fixedLocation;

    BaseLocationProvider(LocationEngine owner, LocationListener listener) {
        super("driveabout_base_location", listener);
        this.owner = owner;
        this.gpsEnabled = owner.locationSource.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // GPS counts as usable only once the status becomes AVAILABLE.
        this.gpsStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
    }

    public void refreshGpsEnabled() {
        this.gpsEnabled = this.owner.locationSource.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isFixAccepted() {
        return fixAccepted;
    }

    public boolean isGpsUsable() {
        return gpsEnabled && gpsStatus == LocationProvider.AVAILABLE;
    }

    public void onLocationChanged(Location location) {

        Location override = null;
        String locationProvider = location.getProvider();

        // Network fixes are dropped while GPS is usable.
        if (!locationProvider.equals(LocationManager.NETWORK_PROVIDER) || (!isGpsUsable())) {

            // A fixup fix by itself marks GPS as enabled and AVAILABLE, so network fixes are
            // dropped from then on until a disable or status callback says otherwise.
            if (locationProvider.equals("driveabout_gps_fixup")) {
                this.gpsEnabled = true;
                this.gpsStatus = LocationProvider.AVAILABLE;
                float threshold;

                if (this.fixAccepted) {
                    threshold = LocationEngine.getMaxAccuracy();
                } else {
                    threshold = LocationEngine.getDriftThreshold();
                }

                // A fix with no accuracy value is never accepted.
                boolean accepted = location.hasAccuracy() &&
                        location.getAccuracy() <= threshold;

                // While a fix is accepted, a failing fix is discarded without being forwarded, and
                // the accepted state stands. While no fix is accepted, failing fixes are still
                // forwarded, flagged as not accurate.
                if (!accepted && this.fixAccepted) {
                    return;
                }
                this.fixAccepted = accepted;
                this.fixedLocation = new ExtendedLocation(location);
                this.fixedLocation.setGps(true);
                this.fixedLocation.setGpsAccurate(fixAccepted);
                override = this.fixedLocation;
            }
            // GPS fixes, and network fixes while GPS is not usable, are forwarded unchanged.
            super.onLocationChanged(override != null ? override : location);
        }
    }

    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            gpsEnabled = false;
            fixAccepted = false;
        }
    }

    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            gpsEnabled = true;
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            this.gpsStatus = status;
            if (status != LocationProvider.AVAILABLE) {
                this.fixAccepted = false;
            }
        }
    }
}
