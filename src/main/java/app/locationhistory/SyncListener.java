package app.locationhistory;

import app.geo.GeoPoint;
import app.tags.ProtoMessage;

/**
 * Follows the location reporting mode: automatic reporting, reporting turned off, or a location
 * set by hand. The flag tells that the change is sent to the server; the callback hears how that
 * ended.
 */
public interface SyncListener {
    public void onReportingAutomatic(boolean send, ModeCallback callback);

    public void onReportingOff(boolean send, ModeCallback callback);

    public void onReportingManual(GeoPoint location, Long time, ProtoMessage payload, boolean send,
            ModeCallback callback);
}
