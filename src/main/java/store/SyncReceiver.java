package store;

import app.tags.ProtoMessage;

// A one-way interface for delivering sync messages.
public interface SyncReceiver
{
    /**
     * SyncManager applies each field-1 block of the message in order.
     */
    void receive(ProtoMessage block);
}
