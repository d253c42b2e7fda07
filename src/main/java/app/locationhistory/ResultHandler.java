/*
 * Tells its SyncManager to process its queue after a successful response; a failed one does
 * nothing.
 */
package app.locationhistory;

import app.tags.ProtoMessage;

final class ResultHandler
implements ResponseCallback {
    final SyncManager owner;

    ResultHandler(SyncManager syncManager) {
        this.owner = syncManager;
    }

    @Override
    public void onResponse(boolean bl, ProtoMessage protoMessage) {
        if (bl) {
            this.owner.notifyQueue();
        }
    }
}
