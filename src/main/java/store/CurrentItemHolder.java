/*
 * Tracks the single pending payload. accept cancels any earlier payload, wraps the new item with
 * this holder as its saver, posts it on the EventBus and hands it to the session listener when one
 * is set. save sends the result to the listener and the owner, forgets the payload and reconnects
 * the listener.
 */
package store;

import app.net.EventBus;
import app.tags.ProtoMessage;

public class CurrentItemHolder implements DataSink, SyncSaver {
    private SyncPayload current;
    private SyncSession listener;
    private SyncReceiver owner;

    CurrentItemHolder(SyncReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void accept(ProtoMessage item) {
        if (this.current != null) {
            this.current.setCancelled();
        }
        this.current = new SyncPayload(item);
        this.current.setSaver(this);
        EventBus.getInstance().post(this.current);
        if (this.listener != null) {
            this.listener.handlePayload(this.current);
        }
    }

    @Override
    public void save(ProtoMessage newItem) {
        if (this.listener != null) {
            this.listener.send(newItem);
        }
        this.owner.receive(newItem);
        this.current = null;
        if (this.listener != null) {
            this.listener.connect();
        }
    }
}
