package app.locationhistory;

import app.tags.ProtoMessage;

/**
 * Receives the server's reply to a location report; the flag is set when the reply asks the
 * client to check its reporting state again.
 */
public interface ResponseCallback {
    public void onResponse(boolean recheck, ProtoMessage response);
}
