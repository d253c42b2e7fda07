/*
 * Receives the reply that a SyncPayload read, once the request has completed.
 */
package store;

import app.tags.ProtoMessage;

public interface SyncSaver
{
    void save(ProtoMessage resp);
}
