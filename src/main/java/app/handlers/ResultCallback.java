/*
 * Receives the outcome of a PagedRequest: the timestamp alone, or the session and items.
 */
package app.handlers;

import java.util.Vector;

import app.tags.ProtoMessage;

public interface ResultCallback {
    void onResult(long timestamp);

    void onResultWithItems(ProtoMessage session, Vector items, long timestamp);
}
