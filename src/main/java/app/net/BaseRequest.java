package app.net;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A request that the EventBus queues, writes into a batch with others, and reads its reply back
 * into. Subclasses give the message type and the body; the flags below tell the bus how to send.
 */
public abstract class BaseRequest {
    private volatile boolean cancelled;

    /** The message type that frames this request and its reply in a batch. */
    public abstract int getMessageType();

    /** Writes the request body. The output is also an OutputStream. */
    public abstract void write(DataOutput out) throws IOException;

    /**
     * Reads the reply body. The input is also an InputStream and ends where the reply ends.
     * Returns true when the request is done, false to have it sent again.
     */
    public abstract boolean read(DataInput in) throws IOException;

    /** Runs on the sending thread once read has returned true; subclasses deliver the result. */
    public void onComplete() {
    }

    /** Sent at once; otherwise it may wait a moment for other requests to share its batch. */
    public boolean isImmediate() {
        return true;
    }

    /** The user waits for it: it is sent while the bus is paused, and its failures are reported. */
    public boolean isForeground() {
        return true;
    }

    /** Sent again after a failed exchange, up to the bus's attempt limit. */
    public boolean isRetryable() {
        return true;
    }

    /** Stays queued when the bus stops its pending requests. */
    public boolean isPersistent() {
        return false;
    }

    /** Its reply may be reused for an identical request instead of asking the server again. */
    public boolean isCacheable() {
        return false;
    }

    /** Its body is sent gzip-compressed. */
    public boolean isCompressed() {
        return false;
    }

    /** The bus drops a cancelled request, and ignores its reply if it is already on its way. */
    public void setCancelled() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
