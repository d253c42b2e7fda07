/*
 * On each GPS status change, reads the satellite counts from the engine's location source, logs
 * them as a GpsStatusEvent and passes the same status to the engine's gpsFixup. Nothing happens
 * while no status is available.
 */
package app.location;

import android.location.GpsStatus;

import app.eventlog.EventSource;
import app.eventlog.GpsStatusEvent;

class GpsStatusForwarder implements GpsStatus.Listener {

    final LocationEngine provider;

    GpsStatusForwarder(LocationEngine provider) {
        this.provider = provider;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        SatelliteStatus status = this.provider.locationSource.getSatelliteStatus();
        if (status != null) {
            EventSource.dispatch(new GpsStatusEvent(event, status.getSatellitesInView(),
                    status.getSatellitesUsed()));
            this.provider.gpsFixup.setStatus(status);
        }
    }
}
