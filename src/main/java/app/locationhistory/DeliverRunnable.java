/*
 * Runnable that, when run, stores the protocol message it was built with as cached data on the
 * owning LocationsRequest's callback.
 */
package app.locationhistory;

import app.tags.ProtoMessage;

final class DeliverRunnable
implements Runnable {
    final LocationsRequest owner;
    final ProtoMessage payload;

    DeliverRunnable(LocationsRequest locationsRequest, ProtoMessage protoMessage) {
        this.owner = locationsRequest;
        this.payload = protoMessage;
    }

    public void run() {
        this.owner.callback.setCachedData(this.payload);
    }
}
