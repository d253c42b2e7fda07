/*
 * Callback for the location input dialog. When a place is entered, it submits the point with its
 * id and response to the HistoryReporter and updates the LocationSource. It then invalidates the
 * controller and restores the mode byte captured when the dialog opened.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
import app.location.Controller;
import app.tags.ProtoMessage;
import app.sensors.LocationSource;
import app.strings.Place;
import app.ui.ResultListener2;

class LocationWriteCallback implements ResultListener2 {
    private final Controller session;
    private final HistoryReporter store;
    private final LocationSource reporter;
    private final ModeCallback sink;
    private final byte flags;

    public LocationWriteCallback(
            Controller session,
            byte flags,
            HistoryReporter store,
            LocationSource reporter,
            ModeCallback sink) {
        this.session = session;
        this.store = store;
        this.reporter = reporter;
        this.sink = sink;
        this.flags = flags;
    }

    @Override
    public void onEntry(Place place, Long id, ProtoMessage response) {
        // The sink given at construction is forwarded to submit, together with the true argument.
        this.store.submit(place.getPoint(), id, response, true, this.sink);
        this.reporter.update(place.getPoint());
        this.session.invalidate();
        this.session.setMode(this.flags);
    }

    @Override
    public boolean isEnabledInBackground() {
        return true;
    }
}
