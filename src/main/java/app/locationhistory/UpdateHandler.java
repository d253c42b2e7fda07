/*
 * Value listener that reports a chosen waypoint to a SyncManager, centers a MapView on it,
 * refreshes the FriendsLayer and then moves the layer by a fixed type.
 */
package app.locationhistory;

import app.browser2.FriendsLayer;
import app.map.MapView;
import app.model.Waypoint;
import app.tags.ProtoMessage;
import app.ui3.ValueListener;

/**
 *  Passes a chosen waypoint on to the sync manager and the map,
 *  then refreshes the layer in the given mode.
 */
class UpdateHandler implements ValueListener {

    private final ModeCallback callback;
    private final FriendsLayer model;
    private final SyncManager sink;
    private final MapView updater;
    private final byte type;

    public UpdateHandler(FriendsLayer model, byte type, SyncManager sink, MapView updater,
                         ModeCallback callback) {
        this.model = model;
        this.sink = sink;
        this.updater = updater;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onValueChanged(Waypoint entry, Long key, ProtoMessage response) {
        // Reports the coordinates, key, response and callback with a true flag before the map and
        // layer change. moveBy runs last, with the type given at construction.
        this.sink.onReportingManual(entry.getCoordinates(), key, response, true, this.callback);
        this.updater.centerOn(entry.getCoordinates());
        this.model.refresh();
        this.model.moveBy(type);
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
