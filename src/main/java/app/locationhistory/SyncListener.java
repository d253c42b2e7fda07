package app.locationhistory;

import app.geo.GeoPoint;
import app.tags.ProtoMessage;

/**
 * Follows the location reporting mode: automatic reporting (onSyncSuccess), reporting turned off
 * (onSyncFailure), or a location set by hand (onSyncResult). The flag tells that the change is
 * sent to the server; the callback hears how that ended.
 */
public interface SyncListener {
    public void onSyncSuccess(boolean send, ModeCallback callback);

    public void onSyncFailure(boolean send, ModeCallback callback);

    public void onSyncResult(GeoPoint location, Long time, ProtoMessage payload, boolean send,
            ModeCallback callback);
}
