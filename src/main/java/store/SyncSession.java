/*
 * Contract to connect, send a message and handle a SyncPayload.
 */
package store;

import app.tags.ProtoMessage;

public interface SyncSession {
    void connect();
    void send(ProtoMessage message);
    void handlePayload(SyncPayload payload);
}
