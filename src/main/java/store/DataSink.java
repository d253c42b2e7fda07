/*
 * Receives the remote sync state that SyncManager pushes while sync is enabled.
 */
package store;

import app.tags.ProtoMessage;

public interface DataSink
{
    void accept(ProtoMessage block);
}
