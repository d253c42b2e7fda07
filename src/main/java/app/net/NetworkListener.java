package app.net;

/**
 * Registered on the EventBus to hear how each exchange with the server went.
 */
public interface NetworkListener {
    /**
     * status is EventBus.STATUS_OK or an EventBus ERROR code; started is false when no connection
     * could be made.
     */
    void handleStatus(int status, boolean started);
}
