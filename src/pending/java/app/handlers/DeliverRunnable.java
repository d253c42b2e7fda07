/*
 * When run, passes a stored response message to the forwarder's current listener, so handling
 * happens in whatever executes the posted task.
 */
package app.handlers;

import app.tags.ProtoMessage;

final class DeliverRunnable implements Runnable {
    final ResponseForwarder forwarder;
    final ProtoMessage response;

    DeliverRunnable(ResponseForwarder forwarder, ProtoMessage response) {
        this.forwarder = forwarder;
        this.response = response;
    }

    @Override
    public void run() {
        this.forwarder.listener.handle(this.response);
    }
}
